package com.torronix.scan.eventmodel.pts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.EventData;

/**
 * Predictive Test Selection started for a test task: the task's id and the selection mode's name
 * (RELEVANT_TESTS, REMAINING_TESTS). No file gives the layout: it is written from the selection
 * store that sends it.
 */
public class TestSelectionStarted_1_1 implements EventData {

    public final long task;
    public final String selectionMode;

    @JsonCreator
    public TestSelectionStarted_1_1(long task, String selectionMode) {
        this.task = task;
        this.selectionMode = selectionMode;
    }

    @Override
    public String toString() {
        return "TestSelectionStarted_1_1{task=" + task + ", selectionMode=" + selectionMode + '}';
    }
}
