/*
 * Immutable event carrying one reason string for an unhealthy daemon. Jackson builds it through
 * the annotated constructor, and it is tagged from Gradle 3.0 and plugin 1.0 on.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "3.0")
@PluginVersion(since = "1.0")
public class DaemonUnhealthy_1_0 implements EventData {
    public final String reason;

    @JsonCreator
    public DaemonUnhealthy_1_0(String reason) {
        // equals, hashCode and toString all use reason without null checks, so it goes through
        // checkNotNull here.
        this.reason = Preconditions.checkNotNull(reason);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DaemonUnhealthy_1_0 that = (DaemonUnhealthy_1_0) o;

        return reason.equals(that.reason);
    }

    @Override
    public int hashCode() {
        return reason.hashCode();
    }

    @Override
    public String toString() {
        return "DaemonUnhealthy_1_0{" +
            "reason='" + reason + '\'' +
            '}';
    }
}
