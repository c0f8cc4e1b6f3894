package com.torronix.scan.plugin.internal.capture.predictiveselection;

import java.time.Duration;
import java.util.Map;

/**
 * A selection the server made for a test task: the selected and the not selected test classes,
 * each with the code of its reason, and the estimated durations of the not selected ones.
 */
public final class SelectionOutcome {

    final Map<String, Integer> selectedTestClasses;
    final Map<String, Integer> notSelectedTestClasses;
    final Map<String, Duration> notSelectedTestClassDurations;

    public SelectionOutcome(Map<String, Integer> selectedTestClasses, Map<String, Integer> notSelectedTestClasses, Map<String, Duration> notSelectedTestClassDurations) {
        this.selectedTestClasses = selectedTestClasses;
        this.notSelectedTestClasses = notSelectedTestClasses;
        this.notSelectedTestClassDurations = notSelectedTestClassDurations;
    }
}
