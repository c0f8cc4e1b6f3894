/*
 * Marks a transform execution starting; its id is the one TransformExecutionFinished_1_1 repeats
 * when that execution is done.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * A transform execution starts.
 */
public class TransformExecutionStarted_1_0 implements EventData {

    public final long id;

    @JsonCreator
    public TransformExecutionStarted_1_0(long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "TransformExecutionStarted_1_0{" + "id=" + id + '}';
    }
}
