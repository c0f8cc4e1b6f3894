/*
 * Tracks build operations between their started and finished notifications and forwards each event
 * to an OperationDispatcher together with the operation's OperationContext. Active operations live
 * in a map keyed by notification ID, and the first operation ever started becomes the root, which
 * receives logging progress whose own operation is no longer active. Finishing an operation that
 * still has active children records a DevelocityException through errorRecorder instead of
 * dispatching, and the parent stays in the map. Dispatcher failures first go to
 * DevelocityException.rethrowIfDevelocityException and, if not rethrown there, are wrapped in
 * OperationNotificationException naming the event and operation. Calls must be serialized because
 * no state here is synchronized.
 */
package com.torronix.scan.plugin.internal.operations;

import com.torronix.develocity.DevelocityException;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.plugin.internal.Exceptions;
import com.torronix.scan.plugin.internal.operations.listener.OperationListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationProgressListener;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.concurrent.NotThreadSafe;

import org.gradle.internal.operations.notify.BuildOperationFinishedNotification;
import org.gradle.internal.operations.notify.BuildOperationProgressNotification;
import org.gradle.internal.operations.notify.BuildOperationStartedNotification;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Notifies a {@link OperationDispatcher} of build operation events.
 */
@NotThreadSafe
public final class BuildOperationNotifier {

    private static final Logger LOG = LoggerFactory.getLogger(BuildOperationNotifier.class);

    /**
     * Active operations by notification ID; an entry is added on start and removed only when its
     * finish passes the child check.
     */
    private final Map<Object, OperationContext> operations = new HashMap<>();
    private final OperationDispatcher dispatcher;
    private final OperationContextFactory contextFactory;
    private final Predicate<Object> isLoggingOutput;
    private final Consumer<Throwable> errorRecorder;
    private final BuildToolType buildToolType;
    /**
     * Set from the first started notification and never cleared, so it remains available as the
     * fallback target even after that operation has finished.
     */
    private OperationContext rootOperation;

    public BuildOperationNotifier(
        OperationDispatcher dispatcher,
        OperationContextFactory contextFactory,
        Predicate<Object> isLoggingOutput,
        Consumer<Throwable> errorRecorder,
        BuildToolType buildToolType
    ) {
        this.dispatcher = dispatcher;
        this.contextFactory = contextFactory;
        this.isLoggingOutput = isLoggingOutput;
        this.errorRecorder = errorRecorder;
        this.buildToolType = buildToolType;
    }

    /**
     * Dispatches started build operation notification to listeners.
     */
    public void dispatchStarted(BuildOperationStartedNotification started, Timestamp timestamp) {
        // The factory receives the map before this operation is inserted, so it can look up
        // operations that are already active, such as a parent.
        OperationContext operation = contextFactory.newInstance(started, timestamp, operations);
        if (rootOperation == null) {
            this.rootOperation = operation;
        }
        Object id = started.getNotificationOperationId();

        Object details = started.getNotificationOperationDetails();

        // putIfAbsent keeps the first context when an ID is reused while still active; the second
        // start then throws with both sets of details in the message and is never dispatched.
        OperationContext previous = operations.putIfAbsent(id, operation);
        if (previous != null) {
            Object previousDetails = previous.getStartedNotification().getNotificationOperationDetails();
            throw new IllegalStateException("Overlapping operations for ID " + id + ": " + previousDetails + ", " + details);
        }
        try {
            dispatcher.started(operation, details);
        } catch (Throwable exception) {
            DevelocityException.rethrowIfDevelocityException("started notification", exception);
            throw new OperationNotificationException("started notification", operation, exception);
        }
    }

    /**
     * Dispatches build operation progress to listeners.
     */
    public void dispatchProgress(BuildOperationProgressNotification progress, Timestamp timestamp) {
        Object details = progress.getNotificationOperationProgressDetails();
        Object id = progress.getNotificationOperationId();

        // A missing ID means the operation already finished or never started. Only logging output
        // is tolerated then: it is attributed to the root operation and a warning is logged, while
        // any other detail type, or logging before any operation has started, throws.
        OperationContext operation = operations.get(id);
        if (operation == null) {
            if (!isLoggingOutput.test(details)) {
                throw new IllegalStateException("Received progress for operation " + id + " which has finished: " + progress.getNotificationOperationProgressDetails());
            } else if (rootOperation == null) {
                throw new IllegalStateException("Detached logging received with no root operation");
            }
            operation = rootOperation;
            LOG.warn("Received dangling build operation logging: {}", details);
        }
        try {
            // The dispatcher receives the started details of the operation the progress is
            // attributed to, so rerouted logging carries the root's details rather than those of
            // its own operation.
            dispatcher.progress(operation, operation.getStartedNotification().getNotificationOperationDetails(), timestamp, details);
        } catch (Throwable exception) {
            DevelocityException.rethrowIfDevelocityException("progress notification " + progress.getNotificationOperationProgressDetails(), exception);
            throw new OperationNotificationException("progress notification " + progress.getNotificationOperationProgressDetails(), operation, exception);
        }
    }

    /**
     * Dispatches finished build operation notification to listeners.
     */
    public void dispatchFinished(BuildOperationFinishedNotification finished, Timestamp timestamp) {
        Object id = finished.getNotificationOperationId();

        Object details = finished.getNotificationOperationDetails();

        // Scans every active operation for one whose parent ID equals this ID, so with 200 active
        // operations each finish makes 200 comparisons.
        List<OperationContext> children = operations.values().stream()
            .filter((Predicate<OperationContext> & Serializable) op -> isChildOf(op, id))
            .collect(Collectors.toList());

        // The message lists the detail class names of the remaining children; two active children
        // of types A and B give "Remaining child operations: A, B". Returning here skips finish
        // and dispatch and leaves the parent active.
        if (!children.isEmpty()) {
            errorRecorder.accept(new DevelocityException(Exceptions.joinLines(
                "Build Scan publication prevented due to dangling build operations received from " + buildToolType.displayName(),
                "Finishing build operation details: " + details.getClass().getName() + " (ID:  " + id + ")",
                "Remaining child operations: " + Exceptions.join(
                    children.stream()
                        .map((Function<OperationContext, String> & Serializable) op -> op.getDetails().getClass().getName())
                        .collect(Collectors.toList()),
                    ", "
                )
            )));
            return;
        }

        // Removal comes after the child check, so a rejected finish leaves the map untouched; an
        // ID that is not active throws.
        OperationContext operation = operations.remove(id);
        if (operation == null) {
            throw new IllegalStateException("No active operation with ID " + id + ": " + details);
        }
        // The context is marked finished with its timestamp before the dispatcher sees the
        // finished event.
        operation.finish(timestamp);

        try {
            dispatcher.finished(
                operation,
                details,
                finished.getNotificationOperationResult(),
                finished.getNotificationOperationFailure()
            );
        } catch (Throwable exception) {
            DevelocityException.rethrowIfDevelocityException("finished notification", exception);
            throw new OperationNotificationException("finished notification", operation, exception);
        }
    }

    private static boolean isChildOf(OperationContext op, Object parentId) {
        // Objects.equals compares IDs by equals rather than identity, and a null parent ID matches
        // a null ID.
        return Objects.equals(op.getStartedNotification().getNotificationOperationParentId(), parentId);
    }

    /**
     * Abstracts the creation of {@link OperationContext} instances.
     */
    public interface OperationContextFactory {

        /**
         * @return an {@link OperationContext} representing the new operation
         */
        OperationContext newInstance(
            BuildOperationStartedNotification started,
            Timestamp timestamp,
            Map<Object, OperationContext> activeOperations
        );

    }

    /**
     * An identified operation present between a started and finished notification.
     * <p>
     * An operation's identity spans both started and finished, its presence being "active" in-between.
     */
    public interface OperationContext extends OperationListener, OperationProgressListener {

        /**
         * @return the started notification associated with this operation
         */
        BuildOperationStartedNotification getStartedNotification();

        void finish(Timestamp finishedTimestamp);

    }

}
