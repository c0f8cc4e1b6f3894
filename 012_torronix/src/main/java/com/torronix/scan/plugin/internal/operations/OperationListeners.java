package com.torronix.scan.plugin.internal.operations;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.scan.plugin.internal.BuildServices;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.worker.Worker;

import java.util.function.Consumer;

import org.gradle.internal.operations.logging.LogEventBuildOperationProgressDetails;
import org.gradle.internal.operations.logging.ProgressStartBuildOperationProgressDetails;
import org.gradle.internal.operations.logging.StyledTextBuildOperationProgressDetails;
import org.gradle.internal.operations.notify.BuildOperationFinishedNotification;
import org.gradle.internal.operations.notify.BuildOperationProgressNotification;
import org.gradle.internal.operations.notify.BuildOperationStartedNotification;

/**
 * The operation listener of one build: a registry on which the capturers attach, then receiving
 * Gradle's notifications.
 */
public final class OperationListeners {

    private static final OperationListener NO_OP = new OperationListener() {
        @Override
        public void started(BuildOperationStartedNotification notification) {
        }

        @Override
        public void progress(BuildOperationProgressNotification notification) {
        }

        @Override
        public void finished(BuildOperationFinishedNotification notification) {
        }
    };

    /**
     * The action attaches every capturer before the listener is handed to Gradle. The Gradle
     * version and services are those the capturers are attached with.
     */
    public static OperationListener create(Worker worker, BuildServices gradleServices, BuildAgentVersion gradleVersion, Consumer<BuildOperationRegistry> action) {
        BuildOperationRegistry registry = new BuildOperationRegistry(worker, OperationListeners::isLoggingOutput);
        action.accept(registry);
        return registry;
    }

    public static OperationListener noOp() {
        return NO_OP;
    }

    /**
     * Log output may come for an operation that has finished; it then belongs to the build.
     */
    static boolean isLoggingOutput(Object details) {
        return details instanceof LogEventBuildOperationProgressDetails
            || details instanceof ProgressStartBuildOperationProgressDetails
            || details instanceof StyledTextBuildOperationProgressDetails;
    }

    private OperationListeners() {
    }
}
