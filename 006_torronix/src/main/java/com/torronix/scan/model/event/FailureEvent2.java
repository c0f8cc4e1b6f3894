package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.event.LogDetails.LogCategory;
import com.torronix.scan.model.event.LogDetails.Owner;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class FailureEvent2 implements Reportable {

    public final LogCategory common;
    public final String message;
    public final Owner owner;
    public final Long failureId;

    public FailureEvent2(LogCategory common, String message, Owner owner, Long failureId) {
        this.common = common;
        this.message = message;
        this.owner = owner;
        this.failureId = failureId;
    }

    @Override
    public String toString() {
        return "FailureEvent2{" + "common=" + common + ", message=" + message + ", owner=" + owner + ", failureId=" + failureId + "}";
    }
}
