package com.torronix.scan.plugin.internal.capture.pts;

import com.torronix.scan.plugin.internal.capture.task.TaskKey;

import java.util.Map;
import java.util.function.Consumer;

/**
 * What predictive test selection knows of a test task while its tests run.
 */
public interface PtsDataStore {

    /**
     * Whether the task's tests were selected.
     */
    boolean isActive(TaskKey taskKey);

    /**
     * Hands over the number of selected tests per class name, when the task's tests were selected.
     */
    void collectCounts(TaskKey taskKey, Consumer<Map<String, Integer>> counts);

    void taskFinished(TaskKey taskKey);
}
