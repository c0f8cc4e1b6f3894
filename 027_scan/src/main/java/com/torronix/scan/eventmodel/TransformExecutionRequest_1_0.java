package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * A planned transform step asks for a transform execution: the step's node id, the transform's identification id and the execution's id.
 */
public class TransformExecutionRequest_1_0 implements EventData {

    public final long nodeId;
    public final long identificationId;
    public final long executionId;

    @JsonCreator
    public TransformExecutionRequest_1_0(long nodeId, long identificationId, long executionId) {
        this.nodeId = nodeId;
        this.identificationId = identificationId;
        this.executionId = executionId;
    }

    @Override
    public String toString() {
        return "TransformExecutionRequest_1_0{" + "nodeId=" + nodeId + ", identificationId=" + identificationId + ", executionId=" + executionId + '}';
    }
}
