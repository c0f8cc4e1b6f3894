/*
 * Carries one required reason string for a daemon reported as unhealthy, and equality, hashing and
 * the string form all depend on that reason alone.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
@GradleVersion
public class DaemonUnhealthy_1_0 implements EventData {
    public final String reason;

    public DaemonUnhealthy_1_0(@JsonProperty("reason") String reason) {
        // Rejecting null here lets equals and hashCode call into reason with no null checks.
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
