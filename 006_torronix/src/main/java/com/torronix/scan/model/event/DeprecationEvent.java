package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class DeprecationEvent implements Reportable {

    public final long id;
    public final String message;
    public final String removalDetails;
    public final String type;
    public final String advice;

    public DeprecationEvent(long id, String message, String removalDetails, String type, String advice) {
        this.id = id;
        this.message = message;
        this.removalDetails = removalDetails;
        this.type = type;
        this.advice = advice;
    }

    @Override
    public String toString() {
        return "DeprecationEvent{" + "id=" + id + ", message=" + message + ", removalDetails=" + removalDetails + ", type=" + type + ", advice=" + advice + "}";
    }
}
