/*
 * Emits started and finished events for the load build, evaluate settings and load projects
 * operations. For each operation type, a factory builds an IdRef from the build path and a
 * per-type TimeSource. The start listener attaches it to the operation context and emits the
 * started event, and the finish listener fetches it back by class to emit the finished event. Both
 * ids come from one IdRef, so the finish listener relies on the start listener having run for the
 * same operation.
 */
package com.torronix.scan.plugin.internal.lifecycle;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.gradle.EvaluateSettingsFinished_1_0;
import com.torronix.scan.eventmodel.gradle.EvaluateSettingsStarted_1_0;
import com.torronix.scan.eventmodel.gradle.LoadBuildFinished_1_0;
import com.torronix.scan.eventmodel.gradle.LoadBuildStarted_1_1;
import com.torronix.scan.eventmodel.gradle.LoadProjectsFinished_1_0;
import com.torronix.scan.eventmodel.gradle.LoadProjectsStarted_1_0;
import com.torronix.scan.plugin.internal.capture.BuildPath;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.operations.api.OperationContext;
import com.torronix.scan.plugin.internal.operations.api.OperationFinishListener;
import com.torronix.scan.plugin.internal.operations.api.OperationRegistry;
import com.torronix.scan.plugin.internal.operations.api.OperationStartListener;
import com.torronix.scan.plugin.internal.tracking.IdRef;
import com.torronix.scan.plugin.internal.tracking.TimeSource;
import com.torronix.scan.plugin.internal.tracking.TimeSources;

import java.io.Serializable;
import java.util.function.BiFunction;
import java.util.function.Function;

import org.gradle.initialization.EvaluateSettingsBuildOperationType;
import org.gradle.initialization.LoadBuildBuildOperationType;
import org.gradle.initialization.LoadProjectsBuildOperationType;
import org.gradle.internal.operations.BuildOperationType;

/**
 * Registers listeners to listen for the following events:
 * <p>
 * <ul>
 *     <li>Start and finish of a "Load Build" step</li>
 *     <li>Start and finish of an "Evaluate Settings" step</li>
 *     <li>Start and finish of a "Load Projects" step</li>
 * </ul>
 */
final class LifecycleEventsRegistrar {

    /**
     * The three registrations are independent; each installs its own start and finish listeners
     * and its own TimeSource.
     */
    static void register(EventSink eventSink, OperationRegistry operationRegistry) {
        registerLoadBuild(eventSink, operationRegistry);
        registerEvaluateSettings(eventSink, operationRegistry);
        registerLoadProjects(eventSink, operationRegistry);
    }

    private static void registerLoadBuild(EventSink eventSink, OperationRegistry operationRegistry) {
        // Created once per registration and captured by the factory lambda, so every
        // LoadBuildIdRef made for this operation type shares it.
        TimeSource timestamp = TimeSources.create();

        // The raw BiFunction cast lets a lambda declared to return raw IdRef satisfy
        // registerOperation's bound of IdRef<BuildPath>. The same pattern repeats for the other
        // two operation types.
        registerOperation(operationRegistry, eventSink,
            LoadBuildBuildOperationType.class,
            LoadBuildIdRef.class,
            (BiFunction) ((BiFunction<LoadBuildBuildOperationType.Details, OperationContext, IdRef> & Serializable)
                (details, ctx) -> new LoadBuildIdRef(BuildPath.of(details.getBuildPath()), timestamp)),
            (BiFunction<Long, LoadBuildBuildOperationType.Details, EventData> & Serializable)
                (id, details) -> new LoadBuildStarted_1_1(id, details.getBuildPath(), details.getIncludedBy()),
            (Function<Long, EventData> & Serializable) id -> new LoadBuildFinished_1_0(id));
    }

    private static void registerEvaluateSettings(EventSink eventSink, OperationRegistry operationRegistry) {
        TimeSource timestamp = TimeSources.create();

        registerOperation(operationRegistry, eventSink,
            EvaluateSettingsBuildOperationType.class,
            EvaluateSettingsIdRef.class,
            (BiFunction) ((BiFunction<EvaluateSettingsBuildOperationType.Details, OperationContext, IdRef> & Serializable)
                (details, ctx) -> new EvaluateSettingsIdRef(BuildPath.of(details.getBuildPath()), timestamp)),
            (BiFunction<Long, EvaluateSettingsBuildOperationType.Details, EventData> & Serializable)
                (id, details) -> new EvaluateSettingsStarted_1_0(id, details.getBuildPath()),
            (Function<Long, EventData> & Serializable) id -> new EvaluateSettingsFinished_1_0(id));
    }

    private static void registerLoadProjects(EventSink eventSink, OperationRegistry operationRegistry) {
        TimeSource timestamp = TimeSources.create();

        registerOperation(operationRegistry, eventSink,
            LoadProjectsBuildOperationType.class,
            LoadProjectsIdRef.class,
            (BiFunction) ((BiFunction<LoadProjectsBuildOperationType.Details, OperationContext, IdRef> & Serializable)
                (details, ctx) -> new LoadProjectsIdRef(BuildPath.of(details.getBuildPath()), timestamp)),
            (BiFunction<Long, LoadProjectsBuildOperationType.Details, EventData> & Serializable)
                (id, details) -> new LoadProjectsStarted_1_0(id, details.getBuildPath()),
            (Function<Long, EventData> & Serializable) id -> new LoadProjectsFinished_1_0(id));
    }

    /**
     * idRefType must be the class of the objects idRefFactory returns, because the finish listener
     * looks up the attached value by that class.
     */
    private static <D, R> void registerOperation(
        OperationRegistry operationRegistry,
        EventSink eventSink,
        Class<? extends BuildOperationType<D, R>> operationDetailsType,
        Class<? extends IdRef<BuildPath>> idRefType,
        BiFunction<? super D, ? super OperationContext, ? extends IdRef<BuildPath>> idRefFactory,
        BiFunction<? super Long, ? super D, ? extends EventData> startedEventFactory,
        Function<? super Long, ? extends EventData> finishedEventFactory
    ) {
        operationRegistry.forType(operationDetailsType)
            .onStart((OperationStartListener<Object> & Serializable) (ctx, details) -> {
                // The listeners see details as Object, so the factories are invoked through raw
                // casts. The started id comes from the value attach returns and is emitted with
                // the operation's start time.
                long eventId = ctx.attach((IdRef) ((BiFunction) idRefFactory).apply(details, ctx)).startedId();
                eventSink.emit(ctx.startTime(), (EventData) ((BiFunction) startedEventFactory).apply(eventId, details));
            })
            .onFinish((OperationFinishListener<Object, Object> & Serializable) (ctx, details, result, failure) -> {
                // The finished id comes from the IdRef attached on start, which pairs this event
                // with its started event; it is emitted at the operation's finish time.
                long eventId = ctx.require(idRefType).finishedId();
                eventSink.emit(ctx.finishTime(), finishedEventFactory.apply(eventId));
            });
    }

    private LifecycleEventsRegistrar() {
    }

}
