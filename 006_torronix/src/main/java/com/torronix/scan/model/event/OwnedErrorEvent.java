package com.torronix.scan.model.event;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.event.LogDetails.LogCategory;
import com.torronix.scan.model.event.LogDetails.Owner;
import ExceptionTree_1_0;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class OwnedErrorEvent implements Reportable {

    public final LogCategory common;
    public final String message;
    public final ExceptionTree_1_0 failure;
    public final Owner owner;

    public OwnedErrorEvent(LogCategory common, String message, ExceptionTree_1_0 failure, Owner owner) {
        this.common = common;
        this.message = message;
        this.failure = failure;
        this.owner = owner;
    }

    @Override
    public String toString() {
        return "OwnedErrorEvent{" + "common=" + common + ", message=" + message + ", failure=" + failure + ", owner=" + owner + "}";
    }
}
