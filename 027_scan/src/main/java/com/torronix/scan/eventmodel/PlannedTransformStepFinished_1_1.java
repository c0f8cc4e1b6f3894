package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.artifacttransforms.TransformOutcome_1;

/**
 * The planned transform step of the same id is done: its failure's id, if any, and its outcome.
 */
public class PlannedTransformStepFinished_1_1 implements EventData {

    public final long id;
    public final Long failureId;
    public final TransformOutcome_1 outcome;

    @JsonCreator
    public PlannedTransformStepFinished_1_1(long id, Long failureId, TransformOutcome_1 outcome) {
        this.id = id;
        this.failureId = failureId;
        this.outcome = outcome;
    }

    @Override
    public String toString() {
        return "PlannedTransformStepFinished_1_1{" + "id=" + id + ", failureId=" + failureId + ", outcome=" + outcome + '}';
    }
}
