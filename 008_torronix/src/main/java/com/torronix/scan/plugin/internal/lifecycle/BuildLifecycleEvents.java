/*
 * Turns three build lifecycle operations (loading a build, evaluating its settings and loading its
 * projects) into paired started and finished events. Each register method builds a fresh IdStore
 * and passes three factories to registerOperationCore: one makes an IdRef for the operation, one
 * builds the started event from an OperationStart and the details, and one builds the finished
 * event from the id. At start the IdRef is attached to the operation context and allocates the id.
 * At finish it is read back by its class, so both events carry the same id.
 */
package com.torronix.scan.plugin.internal.lifecycle;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.EvaluateSettingsFinished_1_0;
import com.torronix.scan.eventmodel.EvaluateSettingsStarted_1_1;
import com.torronix.scan.eventmodel.LoadBuildFinished_1_0;
import com.torronix.scan.eventmodel.LoadBuildStarted_1_1;
import com.torronix.scan.eventmodel.LoadProjectsFinished_1_0;
import com.torronix.scan.eventmodel.LoadProjectsStarted_1_0;
import com.torronix.scan.eventmodel.configuration.ConfigurationParentRef_1_0;
import com.torronix.scan.eventmodel.configuration.ConfigurationRefType_1;
import com.torronix.scan.plugin.internal.capture.BuildPaths;
import com.torronix.scan.plugin.internal.capture.configuration.ConfigurationParentData;
import com.torronix.scan.plugin.internal.configuration.ConfigurationParents;
import com.torronix.scan.plugin.internal.events.BuildEventSink;
import com.torronix.scan.plugin.internal.ids.IdRef;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.ids.SpanIdGenerator;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.FinishListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationContext;
import com.torronix.scan.plugin.internal.operations.listener.OperationStartCallback;

import java.io.Serializable;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import org.gradle.initialization.EvaluateSettingsBuildOperationType;
import org.gradle.initialization.LoadBuildBuildOperationType;
import org.gradle.initialization.LoadProjectsBuildOperationType;
import org.gradle.internal.operations.BuildOperationType;

final class BuildLifecycleEvents {

    private BuildLifecycleEvents() {
    }

    /**
     * Only the order of registration differs here. Each operation type gets its own listeners and
     * its own id store.
     */
    static void registerAll(BuildEventSink eventSink, BuildOperationRegistry operations) {
        registerBuildLoading(eventSink, operations);
        registerSettingsEvaluation(eventSink, operations);
        registerProjectLoading(eventSink, operations);
    }

    private static void registerBuildLoading(BuildEventSink eventSink, BuildOperationRegistry operations) {
        // The IdRef factory captures this IdStore, so every LoadBuildIdRef from this registration
        // draws its ids from it.
        IdStore idStore = SpanIdGenerator.newIdStore();
        registerOperation(
            operations,
            eventSink,
            LoadBuildBuildOperationType.class,
            LoadBuildIdRef.class,
            (Serializable & BiFunction<LoadBuildBuildOperationType.Details, OperationContext, IdRef<?>>) (details, context) -> new LoadBuildIdRef(BuildPaths.of(details.getBuildPath()), idStore),
            (Serializable & BiFunction<OperationStart, LoadBuildBuildOperationType.Details, EventData>) (start, details) -> new LoadBuildStarted_1_1(start.operationId, details.getBuildPath(), details.getIncludedBy()),
            (Serializable & Function<Long, EventData>) LoadBuildFinished_1_0::new
        );
    }

    private static void registerSettingsEvaluation(BuildEventSink eventSink, BuildOperationRegistry operations) {
        // Settings evaluation also attaches a ConfigurationParentData of type EVALUATE_SETTINGS
        // built from its own id. Its started event also carries the parent reference found at
        // start.
        IdStore idStore = SpanIdGenerator.newIdStore();
        registerOperationWithConfiguration(
            operations,
            eventSink,
            EvaluateSettingsBuildOperationType.class,
            EvaluateSettingsIdRef.class,
            (Serializable & BiFunction<EvaluateSettingsBuildOperationType.Details, OperationContext, IdRef<?>>) (details, context) -> new EvaluateSettingsIdRef(BuildPaths.of(details.getBuildPath()), idStore),
            (Serializable & BiFunction<OperationStart, EvaluateSettingsBuildOperationType.Details, EventData>) (start, details) -> new EvaluateSettingsStarted_1_1(start.operationId, details.getBuildPath(), start.parentRef),
            (Serializable & Function<Long, EventData>) EvaluateSettingsFinished_1_0::new,
            (Serializable & Function<Long, ConfigurationParentData>) id -> new ConfigurationParentData(new ConfigurationParentRef_1_0(ConfigurationRefType_1.EVALUATE_SETTINGS, id))
        );
    }

    private static void registerProjectLoading(BuildEventSink eventSink, BuildOperationRegistry operations) {
        // Project loading attaches no configuration parent data. Its started event carries only
        // the id and the build path.
        IdStore idStore = SpanIdGenerator.newIdStore();
        registerOperation(
            operations,
            eventSink,
            LoadProjectsBuildOperationType.class,
            LoadProjectsIdRef.class,
            (Serializable & BiFunction<LoadProjectsBuildOperationType.Details, OperationContext, IdRef<?>>) (details, context) -> new LoadProjectsIdRef(BuildPaths.of(details.getBuildPath()), idStore),
            (Serializable & BiFunction<OperationStart, LoadProjectsBuildOperationType.Details, EventData>) (start, details) -> new LoadProjectsStarted_1_0(start.operationId, details.getBuildPath()),
            (Serializable & Function<Long, EventData>) LoadProjectsFinished_1_0::new
        );
    }

    /**
     * Carries the allocated id and the parent reference into the started-event factory. Only
     * settings evaluation reads parentRef.
     */
    private static class OperationStart {
        private final long operationId;
        private final ConfigurationParentRef_1_0 parentRef;

        private OperationStart(long operationId, ConfigurationParentRef_1_0 parentRef) {
            this.operationId = operationId;
            this.parentRef = parentRef;
        }
    }

    /**
     * This variant adds no configuration parent data and passes an empty Optional.
     */
    private static <D, R> void registerOperation(
        BuildOperationRegistry registry,
        BuildEventSink eventSink,
        Class<? extends BuildOperationType<D, R>> type,
        Class<? extends IdRef<?>> idRefType,
        BiFunction<? super D, ? super OperationContext, ? extends IdRef<?>> newIdRef,
        BiFunction<? super OperationStart, ? super D, ? extends EventData> startedEvent,
        Function<? super Long, ? extends EventData> finishedEvent
    ) {
        registerOperationCore(registry, eventSink, type, idRefType, newIdRef, startedEvent, finishedEvent, Optional.empty());
    }

    /**
     * This variant also attaches the ConfigurationParentData that the given function builds from
     * the allocated id.
     */
    private static <D, R> void registerOperationWithConfiguration(
        BuildOperationRegistry registry,
        BuildEventSink eventSink,
        Class<? extends BuildOperationType<D, R>> type,
        Class<? extends IdRef<?>> idRefType,
        BiFunction<? super D, ? super OperationContext, ? extends IdRef<?>> newIdRef,
        BiFunction<? super OperationStart, ? super D, ? extends EventData> startedEvent,
        Function<? super Long, ? extends EventData> finishedEvent,
        Function<? super Long, ? extends ConfigurationParentData> newConfigurationIdRef
    ) {
        registerOperationCore(registry, eventSink, type, idRefType, newIdRef, startedEvent, finishedEvent, Optional.of(newConfigurationIdRef));
    }

    // Emits a started event when the operation starts and a finished event carrying the same id when it finishes.
    private static <D, R> void registerOperationCore(
        BuildOperationRegistry registry,
        BuildEventSink eventSink,
        Class<? extends BuildOperationType<D, R>> type,
        Class<? extends IdRef<?>> idRefType,
        BiFunction<? super D, ? super OperationContext, ? extends IdRef<?>> newIdRef,
        BiFunction<? super OperationStart, ? super D, ? extends EventData> startedEvent,
        Function<? super Long, ? extends EventData> finishedEvent,
        Optional<Function<? super Long, ? extends ConfigurationParentData>> newConfigurationIdRef
    ) {
        // Start and finish listeners are registered on the same type handle. The finish listener
        // does not read the result or the failure.
        registry.forType(type)
            .onStart((Serializable & OperationStartCallback<D>) (context, operation) -> {
                // Read before anything is attached to this operation's context.
                ConfigurationParentRef_1_0 parentRef = ConfigurationParents.findParentRef(context);
                // The idRefType given at registration must be the class that newIdRef creates,
                // because onFinish looks up the attached IdRef by that class. For example,
                // LoadBuildIdRef.class pairs with a factory returning a LoadBuildIdRef.
                long operationId = context.attach(newIdRef.apply(operation, context)).allocateId();
                // Runs after the id is allocated, because the configuration data is built from
                // that id.
                newConfigurationIdRef.ifPresent((Serializable & Consumer<Function<? super Long, ? extends ConfigurationParentData>>) ref -> context.attach(ref.apply(operationId)));
                // The started event is stamped with the operation's start time.
                eventSink.emit(context.startTime(), startedEvent.apply(new OperationStart(operationId, parentRef), operation));
            })
            .onFinish((Serializable & FinishListener<D, R>) (context, operation, result, failure) -> {
                // Returns the id allocated at start, so the started and finished events of one
                // operation share it. The finished event is stamped with the end time.
                long id = context.require(idRefType).id();
                eventSink.emit(context.endTime(), finishedEvent.apply(id));
            });
    }

}
