package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class DaemonSessionEvent implements Reportable {

    public final long startTime;
    public final int buildNumber;
    public final int numberOfRunningDaemons;
    public final long idleTimeout;
    public final Boolean singleUse;

    public DaemonSessionEvent(long startTime, int buildNumber, int numberOfRunningDaemons, long idleTimeout, Boolean singleUse) {
        this.startTime = startTime;
        this.buildNumber = buildNumber;
        this.numberOfRunningDaemons = numberOfRunningDaemons;
        this.idleTimeout = idleTimeout;
        this.singleUse = singleUse;
    }

    @Override
    public String toString() {
        return "DaemonSessionEvent{" + "startTime=" + startTime + ", buildNumber=" + buildNumber + ", numberOfRunningDaemons=" + numberOfRunningDaemons + ", idleTimeout=" + idleTimeout + ", singleUse=" + singleUse + "}";
    }
}
