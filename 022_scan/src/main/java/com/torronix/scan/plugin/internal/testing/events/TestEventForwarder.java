/*
 * Translates test file transfer events into input and output batch started and finished events for
 * one task. Each event arrives as a raw object, is cast and checked for its concrete transfer
 * type, and is emitted with a timestamp that the event clock derives from the time the event
 * carries. For finished batches, each transfer's file is turned into a file reference. Any other
 * event type ends in an IllegalStateException.
 */
package com.torronix.scan.plugin.internal.testing.events;

import com.torronix.scan.eventmodel.gradle.fileref.FileRef_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestFileTransfer_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestInputFileTransferBatchFinished_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestInputFileTransferBatchStarted_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestOutputFileTransferBatchFinished_1_0;
import com.torronix.scan.eventmodel.gradle.testdistribution.TestOutputFileTransferBatchStarted_1_0;
import com.torronix.scan.plugin.internal.capture.fileref.FileRefFactory;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.TestListenerEvent;
import com.torronix.scan.plugin.internal.events.time.EventClock;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.events.transfer.FileTransfer;

import java.io.Serializable;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class TestEventForwarder implements Consumer {
    private final EventSink eventSink;
    private final EventClock eventClock;
    private final FileRefFactory fileRefFactory;
    /**
     * Stamped on every emitted event, tying all batches to the task this forwarder was made for.
     */
    private final long taskId;

    public TestEventForwarder(EventSink eventSink, EventClock eventClock, FileRefFactory fileRefFactory, long taskId) {
        this.eventSink = eventSink;
        this.eventClock = eventClock;
        this.fileRefFactory = fileRefFactory;
        this.taskId = taskId;
    }

    public void handleEvent(TestListenerEvent testEvent) {
        if (testEvent instanceof FileTransferEvent) {
            // The timestamp is computed once, before dispatch, from the time field that all file
            // transfer events share.
            Timestamp eventTimestamp = timestampOf(((FileTransferEvent)testEvent).time);
            if (testEvent instanceof InputTransferStartedEvent) {
                handleInputBatchStarted(eventTimestamp, (InputTransferStartedEvent)testEvent);
            } else if (testEvent instanceof InputTransferFinishedEvent) {
                handleInputBatchFinished(eventTimestamp, (InputTransferFinishedEvent)testEvent);
            } else if (testEvent instanceof OutputTransferStartedEvent) {
                handleOutputBatchStarted(eventTimestamp, (OutputTransferStartedEvent)testEvent);
            } else if (testEvent instanceof OutputTransferFinishedEvent) {
                handleOutputBatchFinished(eventTimestamp, (OutputTransferFinishedEvent)testEvent);
            } else {
                // A file transfer event of an unhandled subtype fails the same way as an event
                // that is not a transfer at all.
                throwUnknownEvent(testEvent);
            }
        } else {
            throwUnknownEvent(testEvent);
        }
    }

    private static void throwUnknownEvent(TestListenerEvent testEvent) {
        throw new IllegalStateException("Unknown TestListenerEvent implementation: " + testEvent.getClass());
    }

    /**
     * Converts the raw time an event carries into the clock's Timestamp.
     */
    private Timestamp timestampOf(long receivedAt) {
        return eventClock.at(receivedAt);
    }

    private void handleInputBatchStarted(Timestamp timestamp, InputTransferStartedEvent e) {
        eventSink.emit(timestamp, new TestInputFileTransferBatchStarted_1_0(taskId, e.batchId()));
    }

    private void handleInputBatchFinished(Timestamp timestamp, InputTransferFinishedEvent e) {
        List<TestFileTransfer_1_0> transfers = toFileTransfers(e.transfers());
        eventSink.emit(timestamp, new TestInputFileTransferBatchFinished_1_0(taskId, e.batchId(), transfers));
    }

    private void handleOutputBatchStarted(Timestamp timestamp, OutputTransferStartedEvent e) {
        // Only the output started event carries a file count; the input started event has just the
        // task and batch ids.
        eventSink.emit(timestamp, new TestOutputFileTransferBatchStarted_1_0(taskId, e.batchId(), e.fileCount()));
    }

    private void handleOutputBatchFinished(Timestamp timestamp, OutputTransferFinishedEvent e) {
        List<TestFileTransfer_1_0> transfers = toFileTransfers(e.transfers());
        eventSink.emit(timestamp, new TestOutputFileTransferBatchFinished_1_0(taskId, e.batchId(), transfers));
    }

    /**
     * Keeps the order and size of the list, so an empty list gives an empty one. Each file is made
     * into a reference by the factory and cast to FileRef_1_0, then paired with the transfer's
     * size and duration.
     */
    private List<TestFileTransfer_1_0> toFileTransfers(List<FileTransfer> transfers) {
        return transfers.stream()
            .map((Function<FileTransfer, TestFileTransfer_1_0> & Serializable) e ->
                new TestFileTransfer_1_0(
                    (FileRef_1_0) fileRefFactory.create(e.file()).fileRef(),
                    e.size(),
                    e.duration()))
            .collect(Collectors.toList());
    }

    /**
     * Entry point as a raw Consumer: an object that is not a TestListenerEvent fails the cast with
     * a ClassCastException before any dispatch.
     */
    @Override
    public void accept(Object testEvent) {
        handleEvent((TestListenerEvent)testEvent);
    }
}
