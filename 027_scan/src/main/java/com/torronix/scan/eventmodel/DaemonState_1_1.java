/*
 * Extends the daemon state event with singleUse, which is null when Gradle before 4.3 cannot
 * supply it. It is tagged for plugin 1.10 on, where DaemonState_1_0 stops at 1.9. It reuses the
 * parent constructor and chains to the parent's equals and hashCode before adding the new field.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "3.0")
@PluginVersion(since = "1.10")
public class DaemonState_1_1 extends DaemonState_1_0 {
    @Nullable("when information not available from Gradle < 4.3")
    public final Boolean singleUse;

    @JsonCreator
    public DaemonState_1_1(long startTime, int buildNumber, int numberOfRunningDaemons, long idleTimeout, @Nullable Boolean singleUse) {
        super(startTime, buildNumber, numberOfRunningDaemons, idleTimeout);
        this.singleUse = singleUse;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        DaemonState_1_1 that = (DaemonState_1_1) o;

        // Null-tolerant comparison: two nulls match, but a null singleUse never matches true or
        // false.
        return singleUse != null ? singleUse.equals(that.singleUse) : that.singleUse == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null singleUse contributes 0, which differs from the hash of either Boolean value.
        result = 31 * result + (singleUse != null ? singleUse.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DaemonState_1_1{" +
            "singleUse=" + singleUse +
            ", startTime=" + startTime +
            ", buildNumber=" + buildNumber +
            ", numberOfRunningDaemons=" + numberOfRunningDaemons +
            ", idleTimeout=" + idleTimeout +
            '}';
    }
}
