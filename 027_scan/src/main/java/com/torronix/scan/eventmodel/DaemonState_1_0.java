/*
 * Immutable daemon event payload: start time, build number, count of running daemons and idle
 * timeout. Jackson builds it through the annotated constructor, and equals and hashCode compare
 * all four fields. It is tagged as emitted from Gradle 3.0 on, for plugin versions 1.0 through
 * 1.9.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "3.0")
@PluginVersion(since = "1.0", until = "1.9")
public class DaemonState_1_0 implements EventData {
    public final long startTime;
    public final int buildNumber;
    public final int numberOfRunningDaemons;
    public final long idleTimeout;

    @JsonCreator
    public DaemonState_1_0(long startTime, int buildNumber, int numberOfRunningDaemons, long idleTimeout) {
        this.startTime = startTime;
        this.buildNumber = buildNumber;
        this.numberOfRunningDaemons = numberOfRunningDaemons;
        this.idleTimeout = idleTimeout;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes instead of using instanceof keeps a DaemonState_1_1 from ever equaling
        // a DaemonState_1_0 with the same four fields.
        if (o == null || getClass() != o.getClass()) return false;

        DaemonState_1_0 that = (DaemonState_1_0) o;

        if (startTime != that.startTime) return false;
        if (buildNumber != that.buildNumber) return false;
        if (numberOfRunningDaemons != that.numberOfRunningDaemons) return false;
        return idleTimeout == that.idleTimeout;
    }

    @Override
    public int hashCode() {
        // Folds each 64-bit long into an int by XORing its high and low halves, so a startTime of
        // 1L<<32 hashes to 1.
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
