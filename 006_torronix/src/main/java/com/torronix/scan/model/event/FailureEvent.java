package com.torronix.scan.model.event;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class FailureEvent implements Reportable {

    public final long id;
    public final ExceptionTree_1_0 failure;

    public FailureEvent(long id, ExceptionTree_1_0 failure) {
        this.id = id;
        this.failure = failure;
    }

    @Override
    public String toString() {
        return "FailureEvent{" + "id=" + id + ", failure=" + failure + "}";
    }
}
