/*
 * Gradle calls the three notification methods on its own threads. Each call reads the time from
 * the notification and queues the dispatch on the worker. There the notifier builds the
 * operation's context and calls this registry back as its dispatcher. The dispatcher methods pass
 * each operation to every Registration in the order they were created, and each Registration runs
 * its callbacks only when the details match its class. Progress also goes to the single
 * ProgressRegistration, which matches on the progress details class instead. Capturers register
 * through forType, forAllTypes and progress inside the action of OperationListeners.create, before
 * Gradle gets this listener.
 */
package com.torronix.scan.plugin.internal.operations.listener;

import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.operations.BuildOperationNotifier;
import com.torronix.scan.plugin.internal.operations.OperationDispatcher;
import com.torronix.scan.plugin.internal.operations.OperationListener;
import com.torronix.scan.plugin.internal.worker.Worker;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.gradle.internal.operations.BuildOperationType;
import org.gradle.internal.operations.notify.BuildOperationFinishedNotification;
import org.gradle.internal.operations.notify.BuildOperationProgressNotification;
import org.gradle.internal.operations.notify.BuildOperationStartedNotification;

/**
 * The build's operations as Gradle notifies them, handed to the listeners registered for their
 * details type. Notifications are queued on the worker with the time Gradle gave them, and
 * dispatched there one at a time through {@link BuildOperationNotifier}.
 */
public final class BuildOperationRegistry implements OperationListener, OperationDispatcher {

    /**
     * Kept in creation order, and every notification visits them all in that order, so the
     * callbacks of an earlier registration see an operation before those of a later one.
     */
    private final List<Registration<?, ?>> registrations = new ArrayList<>();
    /**
     * There is only one progress registration; progress() always returns this same instance, so
     * onDetails calls from different capturers add up.
     */
    private final ProgressRegistration progress = new ProgressRegistration();
    private final Worker worker;
    private final BuildOperationNotifier notifier;

    public BuildOperationRegistry(Worker worker, Predicate<Object> isLoggingOutput) {
        this.worker = worker;
        // Each operation's context is made from its started notification, its time and the context
        // of its parent, found among the active operations by parent id. The worker's recordError
        // method is handed over to receive failures.
        this.notifier = new BuildOperationNotifier(this, (started, timestamp, active) ->
            new OperationContext(started, timestamp, (OperationContext) active.get(started.getNotificationOperationParentId())), isLoggingOutput, worker::recordError, BuildToolType.GRADLE);
    }

    /**
     * The listeners of one operation type, e.g. {@code forType(ExecuteTaskBuildOperationType.class)}:
     * they get the operations whose details are of the type's details class.
     */
    public <D, R> Registration<D, R> forType(Class<? extends BuildOperationType<D, R>> type) {
        // If detailsClass throws, nothing is added to the registrations.
        Registration<D, R> registration = new Registration<>(detailsClass(type));
        registrations.add(registration);
        return registration;
    }

    /**
     * The listeners of every operation, whatever its type.
     */
    public Registration<Object, Object> forAllTypes() {
        // Object.class accepts any non-null details, so this registration sees every operation
        // whose details are not null.
        Registration<Object, Object> registration = new Registration<>(Object.class);
        registrations.add(registration);
        return registration;
    }

    /**
     * The listeners of progress by its details type, e.g. log output, whatever operation it comes in.
     */
    public ProgressRegistration progress() {
        return progress;
    }

    @SuppressWarnings("unchecked")
    private static <D> Class<D> detailsClass(Class<?> type) {
        // Only the interfaces the type declares itself are checked. A type that gets
        // BuildOperationType through a superclass or another interface is rejected. For a class
        // implementing BuildOperationType<XDetails, XResult>, argument 0 is XDetails.
        for (Type superType : type.getGenericInterfaces()) {
            if (superType instanceof ParameterizedType && ((ParameterizedType) superType).getRawType() == BuildOperationType.class) {
                return (Class<D>) ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
        }
        throw new IllegalArgumentException(type.getName() + " does not name its details type");
    }

    @Override
    public void started(BuildOperationStartedNotification notification) {
        // The time comes from Gradle's notification, not from when the worker handles it, so a
        // wait in the queue does not shift event times.
        Timestamp timestamp = Timestamp.of(notification.getNotificationOperationStartedTimestamp());
        // Started, progress and finished notifications all go through the same worker, which keeps
        // an operation's start ahead of its progress and finish for the listeners.
        worker.submit(() -> notifier.dispatchStarted(notification, timestamp));
    }

    @Override
    public void progress(BuildOperationProgressNotification notification) {
        Timestamp timestamp = Timestamp.of(notification.getNotificationOperationProgressTimestamp());
        worker.submit(() -> notifier.dispatchProgress(notification, timestamp));
    }

    @Override
    public void finished(BuildOperationFinishedNotification notification) {
        Timestamp timestamp = Timestamp.of(notification.getNotificationOperationFinishedTimestamp());
        worker.submit(() -> notifier.dispatchFinished(notification, timestamp));
    }

    @Override
    public void started(BuildOperationNotifier.OperationContext operation, Object details) {
        // Every registration is called; each one decides by its details class whether its
        // callbacks run.
        for (Registration<?, ?> registration : registrations) {
            registration.started((OperationContext) operation, details);
        }
    }

    @Override
    public void progress(BuildOperationNotifier.OperationContext operation, Object details, Timestamp timestamp, Object progressDetails) {
        for (Registration<?, ?> registration : registrations) {
            registration.progress((OperationContext) operation, details, timestamp, progressDetails);
        }
        // Progress listeners keyed by progress type run after all the per-type registrations,
        // whatever the operation's details type is.
        progress.progress((OperationContext) operation, details, timestamp, progressDetails);
    }

    @Override
    public void finished(BuildOperationNotifier.OperationContext operation, Object details, Object result, Throwable failure) {
        // Finish is not passed to the progress registration, which handles progress only.
        for (Registration<?, ?> registration : registrations) {
            registration.finished((OperationContext) operation, details, result, failure);
        }
    }

    public static final class Registration<D, R> {
        private final Class<D> detailsClass;
        /**
         * The bounds take ? super D, so a callback written for a supertype of the details can be
         * registered.
         */
        private final List<OperationStartCallback<? super D>> startCallbacks = new ArrayList<>();
        private final List<OperationProgressCallback<? super D, Object>> progressCallbacks = new ArrayList<>();
        private final List<FinishListener<? super D, ? super R>> finishListeners = new ArrayList<>();

        private Registration(Class<D> detailsClass) {
            this.detailsClass = detailsClass;
        }

        public Registration<D, R> onStart(OperationStartCallback<? super D> callback) {
            startCallbacks.add(callback);
            return this;
        }

        public Registration<D, R> onProgress(OperationProgressCallback<? super D, Object> callback) {
            progressCallbacks.add(callback);
            return this;
        }

        /**
         * Called only for the progress notifications whose details are of the type.
         */
        public <P> Registration<D, R> onProgress(Class<P> progressType, OperationProgressCallback<? super D, ? super P> callback) {
            // The type filter is wrapped as an ordinary untyped callback, so it keeps its place
            // among the other onProgress callbacks. With
            // LogEventBuildOperationProgressDetails.class, the callback runs only for log events.
            return onProgress((context, details, timestamp, progress) -> {
                if (progressType.isInstance(progress)) {
                    callback.onProgress(context, details, timestamp, progressType.cast(progress));
                }
            });
        }

        public Registration<D, R> onFinish(FinishListener<? super D, ? super R> listener) {
            finishListeners.add(listener);
            return this;
        }

        private void started(OperationContext operation, Object details) {
            // If the details are null or of another class, the callbacks of this registration are
            // skipped.
            if (detailsClass.isInstance(details)) {
                startCallbacks.forEach(callback -> callback.onStart(operation, detailsClass.cast(details)));
            }
        }

        private void progress(OperationContext operation, Object details, Timestamp timestamp, Object progressDetails) {
            if (detailsClass.isInstance(details)) {
                progressCallbacks.forEach(callback -> callback.onProgress(operation, detailsClass.cast(details), timestamp, progressDetails));
            }
        }

        @SuppressWarnings("unchecked")
        private void finished(OperationContext operation, Object details, Object result, Throwable failure) {
            if (detailsClass.isInstance(details)) {
                // The result is cast to R without a check, because generics are erased. A wrong
                // type would show up only where a listener reads the result.
                finishListeners.forEach(listener -> listener.onFinish(operation, detailsClass.cast(details), (R) result, failure));
            }
        }
    }

    public static final class ProgressRegistration {
        /**
         * These two lists run in parallel: the same index pairs a progress details class with its
         * listener. onDetails adds to both lists, which keeps them the same length.
         */
        private final List<Class<?>> detailsClasses = new ArrayList<>();
        private final List<ProgressListener<Object, ?>> listeners = new ArrayList<>();

        private ProgressRegistration() {
        }

        public <P> ProgressRegistration onDetails(Class<P> progressDetailsClass, ProgressListener<Object, ? super P> listener) {
            detailsClasses.add(progressDetailsClass);
            listeners.add(listener);
            return this;
        }

        @SuppressWarnings("unchecked")
        private void progress(OperationContext operation, Object details, Timestamp timestamp, Object progressDetails) {
            for (int i = 0; i < listeners.size(); i++) {
                // Matching uses only the progress details class, so the listener gets that
                // progress from any operation. The operation's details are passed untyped.
                if (detailsClasses.get(i).isInstance(progressDetails)) {
                    ((ProgressListener<Object, Object>) listeners.get(i)).onProgress(operation, details, timestamp, progressDetails);
                }
            }
        }
    }
}
