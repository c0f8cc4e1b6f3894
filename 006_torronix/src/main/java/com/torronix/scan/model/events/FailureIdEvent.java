package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class FailureIdEvent implements Reportable {

    public final Long failureId;

    public FailureIdEvent(Long failureId) {
        this.failureId = failureId;
    }

    @Override
    public String toString() {
        return "FailureIdEvent{" + "failureId=" + failureId + "}";
    }
}
