/*
 * Turns Predictive Test Selection results into scan events and keeps each task's selected test
 * classes from its selection to its end. selectionStarted and selectionFinished emit events under
 * the id that taskIds gives the task key. A successful selection is also kept in
 * selectedTestClasses, where isActive and collectCounts read it until taskFinished drops it. A
 * failed selection records its throwable, when there is one, in the exception data store, and the
 * event refers to it by the returned id.
 */
package com.torronix.scan.plugin.internal.capture.predictiveselection;

import com.torronix.enterprise.java.result.Result;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService.SelectionMode;
import com.torronix.enterprise.testacceleration.client.selection.PredictiveTestSelectionService.SelectionProfile;
import com.torronix.scan.eventmodel.pts.TestSelectionFinished_1_1;
import com.torronix.scan.eventmodel.pts.TestSelectionStarted_1_1;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.pts.PtsDataStore;
import com.torronix.scan.plugin.internal.capture.task.TaskKey;
import com.torronix.scan.plugin.internal.capture.task.TaskNodeId;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.store.ValueStore;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * The Predictive Test Selection of the build's test tasks, as the scan shows it: a started event
 * when a task asks for a selection and a finished event with the selection or why none was made,
 * both under the task's id in the scan. While a task's tests run, the test capture reads the
 * number of selected tests of each class of a task that has a selection.
 */
public final class PredictiveTestSelectionDataStore implements PtsDataStore {

    private final EventSink eventSink;
    private final ValueStore<? super TaskNodeId> taskIds;
    private final ExceptionDataStore exceptionDataStore;
    /**
     * Holds the map taken from the selection itself, so collectCounts hands over the same map the
     * finished event carried.
     */
    private final Map<TaskKey, Map<String, Integer>> selectedTestClasses = new HashMap<>();

    public PredictiveTestSelectionDataStore(EventSink eventSink, ValueStore<? super TaskNodeId> taskIds, ExceptionDataStore exceptionDataStore) {
        this.eventSink = eventSink;
        this.taskIds = taskIds;
        this.exceptionDataStore = exceptionDataStore;
    }

    public void selectionStarted(Timestamp startTime, TaskKey taskKey, SelectionMode selectionMode) {
        eventSink.emit(startTime, new TestSelectionStarted_1_1(taskIds.getId(taskKey), selectionMode.name()));
    }

    public void selectionFinished(Timestamp finishTime, TaskKey taskKey, Result<SelectionOutcome, FailureOutcome> outcome, Optional<SelectionProfile> selectionProfile) {
        long task = taskIds.getId(taskKey);
        // The profile's enum name, or null when no profile was given.
        String profile = selectionProfile.map(Enum::name).orElse(null);
        if (outcome.isLeft()) {
            SelectionOutcome selection = outcome.getLeft();
            selectedTestClasses.put(taskKey, selection.selectedTestClasses);
            Map<String, Long> durations = new LinkedHashMap<>();
            // Durations go out as whole milliseconds, and toMillis drops the rest, so 1.5 ms
            // becomes 1. The LinkedHashMap keeps the source map's iteration order.
            selection.notSelectedTestClassDurations.forEach((name, duration) -> durations.put(name, duration.toMillis()));
            eventSink.emit(finishTime, new TestSelectionFinished_1_1(task, selection.selectedTestClasses, selection.notSelectedTestClasses, durations, null, null, profile));
        } else {
            FailureOutcome failure = outcome.getRight();
            // A failure type can come without a throwable, and then nothing is recorded and the
            // event's failure id is null.
            Long failureId = failure.failure == null ? null : exceptionDataStore.record(failure.failure);
            // A failed selection sends empty maps for both class sets and the durations, and fills
            // in the error type's name and failure id, which are null in the success case.
            eventSink.emit(finishTime, new TestSelectionFinished_1_1(task, Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap(), failure.type.name(), failureId, profile));
        }
    }

    @Override
    public boolean isActive(TaskKey taskKey) {
        // True only between a successful selectionFinished and taskFinished, so a failed selection
        // never makes a task active.
        return selectedTestClasses.containsKey(taskKey);
    }

    @Override
    public void collectCounts(TaskKey taskKey, Consumer<Map<String, Integer>> counts) {
        Map<String, Integer> selected = selectedTestClasses.get(taskKey);
        // A task with no kept selection hands nothing to the consumer.
        if (selected != null) {
            counts.accept(selected);
        }
    }

    @Override
    public void taskFinished(TaskKey taskKey) {
        // Drops the kept selection so that the key reads as inactive afterwards; removing an
        // absent key does nothing.
        selectedTestClasses.remove(taskKey);
    }
}
