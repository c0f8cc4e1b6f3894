package com.torronix.scan.model.event.failure;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class FailureInfo implements Reportable {

    public final List<ExceptionData> exceptions;

    public FailureInfo(List<ExceptionData> exceptions) {
        this.exceptions = exceptions;
    }

    @Override
    public String toString() {
        return "FailureInfo{" + "exceptions=" + exceptions + "}";
    }
}
