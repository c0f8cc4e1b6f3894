/*
 * Extends the earlier daemon state with an optional single-use flag, bound from JSON by property
 * name. Equality and hashing check the parent's fields first and then the flag, and the string
 * form prints the flag ahead of the inherited values.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
@GradleVersion
public class DaemonState_1_1 extends DaemonState_1_0 {

    /**
     * Optional, so a caller may leave the flag unset and the value stays null.
     */
    @Nullable
    public final Boolean singleUse;

    public DaemonState_1_1(
        @JsonProperty("startTime") long startTime,
        @JsonProperty("buildNumber") int buildNumber,
        @JsonProperty("numberOfRunningDaemons") int numberOfRunningDaemons,
        @JsonProperty("idleTimeout") long idleTimeout,
        @JsonProperty("singleUse") @Nullable Boolean singleUse
    ) {
        super(startTime, buildNumber, numberOfRunningDaemons, idleTimeout);
        this.singleUse = singleUse;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        DaemonState_1_1 that = (DaemonState_1_1) o;

        // Null-aware comparison: a null flag matches only another null flag, so null and false are
        // treated as different.
        if (singleUse != null) {
            return singleUse.equals(that.singleUse);
        }
        return that.singleUse == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // A null flag adds 0, while false adds Boolean's own hash, so the two hash differently.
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
