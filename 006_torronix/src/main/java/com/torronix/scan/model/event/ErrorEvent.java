package com.torronix.scan.model.event;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.event.LogDetails.LogCategory;
import ExceptionTree_1_0;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ErrorEvent implements Reportable {

    public final LogCategory common;
    public final String message;
    public final ExceptionTree_1_0 failure;

    public ErrorEvent(LogCategory common, String message, ExceptionTree_1_0 failure) {
        this.common = common;
        this.message = message;
        this.failure = failure;
    }

    @Override
    public String toString() {
        return "ErrorEvent{" + "common=" + common + ", message=" + message + ", failure=" + failure + "}";
    }
}
