/*
 * Receives Gradle's start and finish notifications, keeps a record of each operation by id until
 * it finishes, and calls every listener whose details type matches. A start creates an
 * OperationRecord, stores it in pending and passes the details to the listeners. A finish removes
 * the record, attaches the finish notification and passes details, result and failure to the
 * listeners. Records stay in pending while their operation is open, so that OperationRecord can
 * walk from a child up to its ancestors. An exception on either path is reported to the event
 * writer, and after that every later notification is ignored.
 */
package com.torronix.scan.plugin.internal.operations;

import com.torronix.scan.plugin.internal.event.EventWriter;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.gradle.internal.operations.notify.BuildOperationFinishedNotification;
import org.gradle.internal.operations.notify.BuildOperationNotificationListener;
import org.gradle.internal.operations.notify.BuildOperationStartedNotification;

/**
 * Pairs start and finish notifications and dispatches them to the matching listeners.
 */
final class OperationNotificationDispatcher implements BuildOperationNotificationListener {

    private final EventWriter sink;
    final TimestampSource timestamps;

    private final ListenerIndex index;

    final Map<Object, OperationRecord> pending = new ConcurrentHashMap<Object, OperationRecord>();

    private volatile boolean failed;

    OperationNotificationDispatcher(EventWriter sink, TimestampSource timestamps, List<TypedListener<?, ?>> listeners) {
        this.sink = sink;
        this.timestamps = timestamps;
        this.index = new ListenerIndex(listeners);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void started(BuildOperationStartedNotification started) {
        if (failed) {
            return;
        }

        try {
            OperationRecord operationRecord = new OperationRecord(this, started);
            // Stored even when no listener matches, because child operations look up their
            // ancestors in pending.
            pending.put(started.getNotificationOperationId(), operationRecord);

            List<TypedListener<?, ?>> listeners = index.listenersFor(started.getNotificationOperationDetails());
            if (!listeners.isEmpty()) {
                for (TypedListener listener : listeners) {
                    // The cast cannot fail here, since the index only returns listeners whose
                    // details type accepts these details.
                    listener.notifyStarted(operationRecord, listener.detailsType.cast(operationRecord.started.getNotificationOperationDetails()));
                }
            }
        } catch (Throwable failure) {
            // After the first failure the pending records are dropped and the failed flag
            // short-circuits both callbacks.
            sink.fail(failure);
            failed = true;
            pending.clear();
        }

    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void finished(BuildOperationFinishedNotification finished) {
        if (failed) {
            return;
        }

        try {
            // If no record matches the id, remove returns null and the next line throws, which
            // goes down the failure path.
            OperationRecord operationRecord = pending.remove(finished.getNotificationOperationId());
            operationRecord.finished = finished;

            List<TypedListener<?, ?>> listeners = index.listenersFor(finished.getNotificationOperationDetails());
            if (!listeners.isEmpty()) {
                for (TypedListener listener : listeners) {
                    // Class.cast passes a null result through unchanged, while a non-null result
                    // of a different type throws ClassCastException and stops all further
                    // dispatching.
                    listener.notifyFinished(operationRecord,
                            listener.detailsType.cast(operationRecord.started.getNotificationOperationDetails()),
                            listener.resultType.cast(operationRecord.finished.getNotificationOperationResult()),
                            operationRecord.finished.getNotificationOperationFailure());
                }
            }
        } catch (Throwable failure) {
            sink.fail(failure);
            failed = true;
            pending.clear();
        }
    }
}
