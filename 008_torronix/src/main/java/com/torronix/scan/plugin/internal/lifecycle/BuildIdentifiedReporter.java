/*
 * Registers the build lifecycle listeners. It also emits a BuildIdentified_1_0 event holding the
 * build path for each build-identified progress event.
 */
package com.torronix.scan.plugin.internal.lifecycle;

import com.torronix.scan.eventmodel.BuildIdentified_1_0;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.ProgressListener;

import java.io.Serializable;

import org.gradle.initialization.BuildIdentifiedProgressDetails;

public final class BuildIdentifiedReporter {

    private BuildIdentifiedReporter() {
    }

    public static void register(BuildEventSink eventSink, BuildOperationRegistry operations) {
        // The lifecycle operations are registered first and the build-identified listener second.
        // Both listen on the same operations registry.
        BuildLifecycleEvents.registerAll(eventSink, operations);
        registerBuildIdentified(eventSink, operations);
    }

    private static void registerBuildIdentified(BuildEventSink eventSink, BuildOperationRegistry operations) {
        operations.progress()
            .onDetails(
                BuildIdentifiedProgressDetails.class,
                (Serializable & ProgressListener<Object, BuildIdentifiedProgressDetails>) (context, operation, eventContext, details) ->
                    eventSink.emit(eventContext, new BuildIdentified_1_0(details.getBuildPath()))
            );
    }

}
