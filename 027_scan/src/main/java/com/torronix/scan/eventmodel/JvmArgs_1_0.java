package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

import static com.torronix.scan.eventmodel.Preconditions.checkNonNullValues;
import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.0")
public class JvmArgs_1_0 implements EventData {

    public final List<String> effective;

    @JsonCreator
    public JvmArgs_1_0(final List<String> effective) {
        // Both the list and every argument in it are checked.
        this.effective = checkNonNullValues(checkNotNull(effective));
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        final JvmArgs_1_0 that = (JvmArgs_1_0) o;

        // List equality depends on order: ["-Xmx1g", "-ea"] does not equal ["-ea", "-Xmx1g"].
        return effective.equals(that.effective);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because the list's hash also depends on element order.
        return effective.hashCode();
    }

    @Override
    public String toString() {
        return "JvmArgs_1_0{" +
            "effective=" + effective +
            '}';
    }
}
