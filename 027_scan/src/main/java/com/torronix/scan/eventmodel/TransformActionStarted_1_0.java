package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * The transform action of the execution of the id starts.
 */
public class TransformActionStarted_1_0 implements EventData {

    public final long executionId;

    @JsonCreator
    public TransformActionStarted_1_0(long executionId) {
        this.executionId = executionId;
    }

    @Override
    public String toString() {
        return "TransformActionStarted_1_0{" + "executionId=" + executionId + '}';
    }
}
