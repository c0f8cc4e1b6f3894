/*
 * Holds four daemon figures as immutable fields: a start time, a build number, a count of running
 * daemons and an idle timeout. equals compares all four by value, hashCode mixes them in the same
 * order, and toString lists them.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@GradleVersion
@PluginVersion
public class DaemonState_1_0 implements EventData {

    public final long startTime;
    public final int buildNumber;
    public final int numberOfRunningDaemons;
    public final long idleTimeout;

    public DaemonState_1_0(@JsonProperty("startTime") long startTime,
                           @JsonProperty("buildNumber") int buildNumber,
                           @JsonProperty("numberOfRunningDaemons") int numberOfRunningDaemons,
                           @JsonProperty("idleTimeout") long idleTimeout) {
        this.startTime = startTime;
        this.buildNumber = buildNumber;
        this.numberOfRunningDaemons = numberOfRunningDaemons;
        this.idleTimeout = idleTimeout;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means only exact DaemonState_1_0 instances can be equal; a
        // subclass instance never matches.
        if (o == null || getClass() != o.getClass()) return false;

        DaemonState_1_0 that = (DaemonState_1_0) o;

        return startTime == that.startTime
                && buildNumber == that.buildNumber
                && numberOfRunningDaemons == that.numberOfRunningDaemons
                && idleTimeout == that.idleTimeout;

    }

    @Override
    public int hashCode() {
        // Each long is folded to an int by XORing its high and low 32 bits, which gives the same
        // result as Long.hashCode. For example, values 1, 2, 3 and 4 step the result through 1,
        // 33, 1026 and 31810.
        int result = (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + buildNumber;
        result = 31 * result + numberOfRunningDaemons;
        result = 31 * result + (int) (idleTimeout ^ (idleTimeout >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "DaemonState_1_0{" +
                "startTime=" + startTime +
                ", buildNumber=" + buildNumber +
                ", numberOfRunningDaemons=" + numberOfRunningDaemons +
                ", idleTimeout=" + idleTimeout +
                '}';
    }

}
