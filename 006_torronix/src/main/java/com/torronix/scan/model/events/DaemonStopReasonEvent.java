package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class DaemonStopReasonEvent implements Reportable {

    public final String reason;

    public DaemonStopReasonEvent(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "DaemonStopReasonEvent{" + "reason=" + reason + "}";
    }
}
