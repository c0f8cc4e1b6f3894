/*
 * Holds the effective JVM argument list as event data, and bases equality, hashing and printing on
 * that list.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@PluginVersion
@GradleVersion
public class JvmArgs_1_0 implements EventData {

    public final List<String> effective;

    public JvmArgs_1_0(@JsonProperty("effective") List<String> effective) {
        // A null list is rejected, but its elements are not checked, and the reference is stored
        // as passed.
        this.effective = Preconditions.checkNotNull(effective);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        JvmArgs_1_0 that = (JvmArgs_1_0) o;

        // List equality depends on order, so the same arguments in a different order are not
        // equal.
        return effective.equals(that.effective);
    }

    @Override
    public int hashCode() {
        return effective.hashCode();
    }

    @Override
    public String toString() {
        return "JvmArgs_1_0{" +
                "effective=" + effective +
                '}';
    }
}
