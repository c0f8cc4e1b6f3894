/*
 * Builds the chain of build-operation notification listeners handed to Gradle, or returns a shared
 * do-nothing provider. In create, the caller's action fills a registry, and the registered
 * listeners feed a dispatcher. An adapter gets that dispatcher, the ProgressEventHandler
 * constructor and the isProgressDetails test. A TimedListener wraps the adapter with the worker
 * and clock, a DelayingListener wraps that when the system property is set, and a version-specific
 * patcher may wrap the outermost layer. The returned provider exposes the outermost listener, and
 * closing it closes only the delaying layer, when one exists.
 */
package com.torronix.scan.plugin.internal.listener;

import com.torronix.nullability.Nullable;
import com.torronix.scan.plugin.internal.listener.registrar.ListenerRegistrar;
import com.torronix.scan.plugin.internal.util.time.Clock;
import com.torronix.scan.plugin.internal.worker.BackgroundWorker;
import com.torronix.scan.version.ToolVersion;

import java.util.function.Consumer;

import org.gradle.internal.logging.events.operations.LogEventBuildOperationProgressDetails;
import org.gradle.internal.logging.events.operations.ProgressStartBuildOperationProgressDetails;
import org.gradle.internal.logging.events.operations.StyledTextBuildOperationProgressDetails;
import org.gradle.internal.operations.notify.BuildOperationFinishedNotification;
import org.gradle.internal.operations.notify.BuildOperationNotificationListener;
import org.gradle.internal.operations.notify.BuildOperationProgressNotification;
import org.gradle.internal.operations.notify.BuildOperationStartedNotification;

public class OperationListenerFactory {

    /**
     * One shared instance, so noopFactory hands back the same object on every call; its listener
     * ignores every notification and close has nothing to release.
     */
    private static final CloseableListenerProvider noop = new CloseableListenerProvider() {
        @Override
        public BuildOperationNotificationListener listener() {
            return new BuildOperationNotificationListener() {
                @Override
                public void started(BuildOperationStartedNotification buildOperationStartedNotification) {
                }

                @Override
                public void progress(BuildOperationProgressNotification buildOperationProgressNotification) {
                }

                @Override
                public void finished(BuildOperationFinishedNotification buildOperationFinishedNotification) {
                }
            };
        }

        @Override
        public void close() {
        }
    };

    public static CloseableListenerProvider noopFactory() {
        return noop;
    }

    /**
     * System property that enables delaying of the events
     */
    public static final String delayProperty = OperationListenerFactory.class.getName() + ".delay";

    /**
     * The registry is read only after action returns, so registrations made inside action are in
     * place before the dispatcher is built.
     */
    public static CloseableListenerProvider create(
        BackgroundWorker backgroundWorker,
        Clock clock,
        ToolVersion gradleVersion,
        Consumer<? super ListenerRegistrar> action
    ) {
        ListenerRegistry registry = new ListenerRegistry();
        action.accept(registry);

        EventDispatcher dispatcher = new ListenerDispatcher(registry.listeners());

        EventAdapter adapter = new EventAdapter(
            dispatcher,
            ProgressEventHandler::new,
            OperationListenerFactory::isProgressDetails);

        BuildOperationNotificationListener listener = new TimedListener(backgroundWorker, clock, adapter);

        @Nullable
        DelayingListener delay = null;
        // Boolean.getBoolean is true only when the system property is present and equals "true",
        // ignoring case; an absent property or any other value leaves delaying off.
        boolean delayEnabled = Boolean.getBoolean(delayProperty);
        if (delayEnabled) {
            // The delaying layer is also kept in its own variable so close can still reach it
            // after the patcher may wrap it below.
            listener = delay = new DelayingListener(listener);
        }

        // Applied last, so on a matching Gradle version the patcher is the outermost layer and
        // sees each notification before the delaying and timing layers.
        listener = TaskGraphPatchingListener.wrapIfNeeded(gradleVersion, listener);

        return new CompositeListener(listener, delay);
    }

    /**
     * True for the three Gradle logging/progress detail types; any other details object, and null
     * (instanceof is false), gives false.
     */
    static boolean isProgressDetails(Object details) {
        return details instanceof LogEventBuildOperationProgressDetails
            || details instanceof ProgressStartBuildOperationProgressDetails
            || details instanceof StyledTextBuildOperationProgressDetails;
    }

    private static final class CompositeListener implements CloseableListenerProvider {

        @Nullable
        private final DelayingListener delay;

        private final BuildOperationNotificationListener listener;

        private CompositeListener(
            BuildOperationNotificationListener listener,
            @Nullable DelayingListener delay
        ) {
            this.delay = delay;
            this.listener = listener;
        }

        @Override
        public BuildOperationNotificationListener listener() {
            return listener;
        }

        @Override
        public void close() {
            // delay is null when the delay property was off, and then closing does nothing.
            if (delay != null) {
                delay.close();
            }
        }
    }

}
