package com.torronix.scan.plugin.internal.events.testexecutor;

import com.torronix.scan.plugin.internal.events.Event;
import com.torronix.scan.plugin.internal.events.context.EventContext;
import com.torronix.scan.plugin.internal.events.filetransfer.FileTransferRecorder;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Tracks executions of generic "test executors" in a particular test runner.
 *
 * @param <DESC> test runner's type of executor descriptor
 */
public class TestExecutorTracker<DESC> {

    private final ExecutorEventFactory<DESC> eventFactory;
    private final Consumer<Event> eventSink;
    private final ExecutorIdRegistry<DESC> idRegistry;
    private final FileTransferRecorder fileTransferRecorder;
    /**
     * A key being present means the executor is running. A null value means no timestamp has been
     * recorded yet; otherwise the value is the latest one, later used as the end time.
     */
    private final Map<DESC, EventContext> pendingTimestamps = new HashMap<>();

    public TestExecutorTracker(ExecutorEventFactory<DESC> eventFactory,
                               Consumer<Event> eventSink,
                               ExecutorIdRegistry<DESC> testExecutorIdStore,
                               FileTransferRecorder fileTransferRecorder) {
        this.eventFactory = eventFactory;
        this.eventSink = eventSink;
        this.idRegistry = testExecutorIdStore;
        this.fileTransferRecorder = fileTransferRecorder;
    }

    public void onStart(EventContext timestamp, DESC executorDescriptor) {
        // A restart of a running executor first ends the earlier run. It uses that run's last
        // recorded timestamp, or the new start time if none was recorded.
        if (pendingTimestamps.containsKey(executorDescriptor)) {
            // this executor is already running - close it before starting again
            emitEnd(
                pickTimestamp(pendingTimestamps.remove(executorDescriptor), timestamp),
                executorDescriptor
            );
        }

        // mark executor as "started, but no timestamp has been reported yet"
        pendingTimestamps.put(executorDescriptor, null);

        // mark the executor as started
        long executorId = idRegistry.acquire(executorDescriptor);
        // The ID is acquired after emitEnd has released any earlier one, so the reference count
        // never counts one run twice.
        eventSink.accept(eventFactory.createStarted(timestamp, executorId, executorDescriptor));
    }

    public void recordTimestamp(EventContext timestamp, DESC executorDescriptor) {
        // The latest timestamp wins.
        pendingTimestamps.put(executorDescriptor, timestamp);
    }

    public void finishAll(EventContext timestamp) {
        // emit end events for all executors that are still running
        pendingTimestamps.forEach((Serializable & BiConsumer<DESC, EventContext>) (executorDescriptor, recordedTimestamp) -> emitEnd(
            pickTimestamp(recordedTimestamp, timestamp),
            executorDescriptor
        ));
        pendingTimestamps.clear();
    }

    private void emitEnd(EventContext timestamp, DESC executorDescriptor) {
        long executorId = idRegistry.release(executorDescriptor);
        // flush the recorded file transfers when a test executor finishes, so they are associated with it
        fileTransferRecorder.flush(timestamp, executorId);
        eventSink.accept(eventFactory.createFinished(timestamp, executorId));
    }

    private static EventContext pickTimestamp(EventContext ts1, EventContext ts2) {
        // The recorded timestamp is preferred, falling back to the current one. If both are null,
        // this throws.
        return ts1 == null ? Objects.requireNonNull(ts2) : Objects.requireNonNull(ts1);
    }

}
