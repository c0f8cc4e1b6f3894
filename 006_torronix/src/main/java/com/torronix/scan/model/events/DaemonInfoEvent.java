package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class DaemonInfoEvent implements Reportable {

    public final long startTime;
    public final int buildNumber;
    public final int numberOfRunningDaemons;
    public final long idleTimeout;

    public DaemonInfoEvent(long startTime, int buildNumber, int numberOfRunningDaemons, long idleTimeout) {
        this.startTime = startTime;
        this.buildNumber = buildNumber;
        this.numberOfRunningDaemons = numberOfRunningDaemons;
        this.idleTimeout = idleTimeout;
    }

    @Override
    public String toString() {
        return "DaemonInfoEvent{" + "startTime=" + startTime + ", buildNumber=" + buildNumber + ", numberOfRunningDaemons=" + numberOfRunningDaemons + ", idleTimeout=" + idleTimeout + "}";
    }
}
