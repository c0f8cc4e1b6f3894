package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * A planned transform step of the execution plan starts: its node id and its transform action class.
 */
public class PlannedTransformStepStarted_1_0 implements EventData {

    public final long id;
    public final String transformActionClassName;

    @JsonCreator
    public PlannedTransformStepStarted_1_0(long id, String transformActionClassName) {
        this.id = id;
        this.transformActionClassName = transformActionClassName;
    }

    @Override
    public String toString() {
        return "PlannedTransformStepStarted_1_0{" + "id=" + id + ", transformActionClassName=" + transformActionClassName + '}';
    }
}
