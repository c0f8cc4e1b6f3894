package com.torronix.scan.model.events;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class FailureOnlyEvent implements Reportable {

    public final ExceptionTree_1_0 failure;

    public FailureOnlyEvent(ExceptionTree_1_0 failure) {
        this.failure = failure;
    }

    @Override
    public String toString() {
        return "FailureOnlyEvent{" + "failure=" + failure + "}";
    }
}
