package com.torronix.scan.eventmodel.pts;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.EventData;

import java.util.Map;

/**
 * Predictive Test Selection of a test task is done: the selected and the not selected test
 * classes, each with the code of its reason, the estimated durations (ms) of the not selected
 * ones, or, when no selection was made, the failure's type and exception id; and the selection
 * profile's name. No file gives the layout: it is written from the selection store that sends it.
 */
public class TestSelectionFinished_1_1 implements EventData {

    public final long task;
    public final Map<String, Integer> selectedTestClasses;
    public final Map<String, Integer> notSelectedTestClasses;
    public final Map<String, Long> notSelectedTestClassDurations;
    public final String failureType;
    public final Long failure;
    public final String selectionProfile;

    @JsonCreator
    public TestSelectionFinished_1_1(long task, Map<String, Integer> selectedTestClasses, Map<String, Integer> notSelectedTestClasses,
                                     Map<String, Long> notSelectedTestClassDurations, String failureType, Long failure, String selectionProfile) {
        this.task = task;
        this.selectedTestClasses = selectedTestClasses;
        this.notSelectedTestClasses = notSelectedTestClasses;
        this.notSelectedTestClassDurations = notSelectedTestClassDurations;
        this.failureType = failureType;
        this.failure = failure;
        this.selectionProfile = selectionProfile;
    }

    @Override
    public String toString() {
        return "TestSelectionFinished_1_1{task=" + task + ", selectedTestClasses=" + selectedTestClasses + ", notSelectedTestClasses=" + notSelectedTestClasses
            + ", notSelectedTestClassDurations=" + notSelectedTestClassDurations + ", failureType=" + failureType + ", failure=" + failure
            + ", selectionProfile=" + selectionProfile + '}';
    }
}
