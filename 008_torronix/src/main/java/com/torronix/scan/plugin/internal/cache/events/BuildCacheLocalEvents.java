/*
 * Reports local build-cache loads and stores as pairs of started and finished events, and also
 * reports remote-cache-disabled notices raised by any operation. Each start handler checks the
 * shared predicate and the enclosing execution, builds a LoadState or StoreState, attaches it to
 * the operation context and sends the started event with an id allocated from it. The matching
 * finish handler looks up that attached state and sends the finished event through it. Start must
 * therefore run before finish for the same operation: when start returned early, finish finds no
 * state and sends nothing.
 */
package com.torronix.scan.plugin.internal.cache.events;

import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.BuildCacheLocalLoadFinished_1_0;
import com.torronix.scan.eventmodel.BuildCacheLocalLoadStarted_1_0;
import com.torronix.scan.eventmodel.BuildCacheLocalStoreFinished_1_0;
import com.torronix.scan.eventmodel.BuildCacheLocalStoreStarted_1_0;
import com.torronix.scan.eventmodel.BuildCacheRemoteDisabled_1_0;
import com.torronix.scan.eventmodel.buildcache.BuildCacheOperationType_1;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.graph.node.ExecutionRef;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.FinishListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationContext;
import com.torronix.scan.plugin.internal.operations.listener.OperationProgressCallback;
import com.torronix.scan.plugin.internal.operations.listener.OperationStartCallback;

import java.io.Serializable;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Predicate;

import org.gradle.caching.internal.operations.BuildCacheLocalLoadBuildOperationType;
import org.gradle.caching.internal.operations.BuildCacheLocalStoreBuildOperationType;
import org.gradle.caching.internal.operations.BuildCacheRemoteDisabledDueToFailureProgressDetails;

import com.torronix.enterprise.java.errors.EnumErrors;

public final class BuildCacheLocalEvents {
    public static void register(
        BuildCacheEventSink buildCacheEventSink, BuildOperationRegistry operations,
        ExceptionDataStore exceptionDataStore,
        IdStore idLoadStore, IdStore idStoreStore
    ) {
        // One predicate instance is created per registration and shared by the load and store
        // start handlers.
        OperationPredicate shouldCapturePredicate = new OperationPredicate();

        operations.forType(BuildCacheLocalLoadBuildOperationType.class)
            .onStart(
                (OperationStartCallback<BuildCacheLocalLoadBuildOperationType.Details> & Serializable) (context, details) -> {
                    // Returning here also silences the finish handler, because no state gets
                    // attached.
                    if (!shouldCapture(shouldCapturePredicate, context)) {
                        return;
                    }

                    final ExecutionRef execution = context.find(ExecutionRef.class);
                    // A load with no enclosing execution has no owner to report against, so it is
                    // dropped.
                    if (execution == null) {
                        return;
                    }

                    // The info keeps the cache key, the id of the started notification and the
                    // execution. Loads draw on idLoadStore, while stores use the separate
                    // idStoreStore.
                    LoadState state = new LoadState(idLoadStore, new CacheOperationInfo(details.getCacheKey(), context.getStartedNotification().getNotificationOperationId(), execution));
                    // attach runs inside the argument list, before dispatch, so the state is
                    // already on the context when the finish handler looks for it. The id
                    // allocated from it is sent as this load's id, next to the execution id.
                    buildCacheEventSink.sinkFor(execution).dispatch(
                        context.startTime(),
                        new BuildCacheLocalLoadStarted_1_0(
                            execution.id,
                            context.attach(state).allocateId(),
                            details.getCacheKey()
                        )
                    );
                }
            )
            .onFinish(
                (FinishListener<BuildCacheLocalLoadBuildOperationType.Details, BuildCacheLocalLoadBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                    final LoadState loadState = context.find(LoadState.class);
                    if (loadState == null) {
                        return;
                    }

                    // The finished event goes through the sink chosen for the state, not for the
                    // execution. With no result, both hit and size are null. A miss gives hit
                    // false and size null. Only a hit reports the archive size. Any failure is
                    // recorded, and the value record returns is sent with the event.
                    buildCacheEventSink.sinkFor(loadState).dispatch(
                        context.endTime(),
                        new BuildCacheLocalLoadFinished_1_0(
                            loadState.getId(),
                            (result != null) ? result.isHit() : null,
                            (result != null && result.isHit()) ? result.getArchiveSize() : null,
                            exceptionDataStore.record(failure)
                        )
                    );
                }
            );

        operations.forType(BuildCacheLocalStoreBuildOperationType.class)
            .onStart(
                (OperationStartCallback<BuildCacheLocalStoreBuildOperationType.Details> & Serializable) (context, details) -> {
                    if (!shouldCapture(shouldCapturePredicate, context)) {
                        return;
                    }

                    final ExecutionRef execution = context.find(ExecutionRef.class);
                    if (execution == null) {
                        return;
                    }

                    // Works like a load but uses idStoreStore, and the started event also carries
                    // the archive size taken from the details.
                    StoreState state = new StoreState(idStoreStore, new CacheOperationInfo(details.getCacheKey(), context.getStartedNotification().getNotificationOperationId(), execution));

                    buildCacheEventSink.sinkFor(execution).dispatch(
                        context.startTime(),
                        new BuildCacheLocalStoreStarted_1_0(
                            execution.id,
                            context.attach(state).allocateId(),
                            details.getCacheKey(),
                            details.getArchiveSize()
                        )
                    );
                }
            )
            .onFinish(
                (FinishListener<BuildCacheLocalStoreBuildOperationType.Details, BuildCacheLocalStoreBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                    final StoreState state = context.find(StoreState.class);
                    if (state == null) {
                        return;
                    }

                    // The stored flag is null when there is no result; the failure is recorded
                    // either way.
                    buildCacheEventSink.sinkFor(state).dispatch(
                        context.endTime(),
                        new BuildCacheLocalStoreFinished_1_0(
                            state.getId(),
                            (result != null) ? result.isStored() : null,
                            exceptionDataStore.record(failure)
                        )
                    );
                }
            );

        // Listens to progress from every operation type, so a remote-disabled notice is caught
        // whatever operation emits it, and no predicate is checked.
        operations.forAllTypes()
            .onProgress(BuildCacheRemoteDisabledDueToFailureProgressDetails.class, (OperationProgressCallback<Object, BuildCacheRemoteDisabledDueToFailureProgressDetails> & Serializable) (context, operation, parentContext, details) -> {
                // This may be null. The event builder below turns a null execution into a null
                // execution id.
                ExecutionRef execution = context.find(ExecutionRef.class);
                BuildCacheOperationType_1 cacheOperationType = toCacheOperationType(details.getOperationType());
                // The recorded failure must yield an id; otherwise requireNonNull throws and no
                // event is sent.
                long exceptionId = Objects.requireNonNull(exceptionDataStore.record(details.getFailure()));

                // The event is built from whichever ExecutionRef dispatchFor passes to the
                // function, and that value may be null.
                buildCacheEventSink.dispatchFor(execution, parentContext, (Function<ExecutionRef, EventData> & Serializable) current -> new BuildCacheRemoteDisabled_1_0(
                    details.getBuildCacheConfigurationIdentifier(),
                    details.getCacheKey(),
                    cacheOperationType,
                    current == null ? null : current.id,
                    exceptionId
                ));
            });
    }

    /**
     * Maps Gradle's load or store kind onto the event model's enum. Any other constant throws
     * through EnumErrors, and a null argument fails at the switch with a NullPointerException.
     */
    private static BuildCacheOperationType_1 toCacheOperationType(BuildCacheRemoteDisabledDueToFailureProgressDetails.BuildCacheOperationType operationType) {
        switch (operationType) {
            case LOAD:
                return BuildCacheOperationType_1.LOAD;
            case STORE:
                return BuildCacheOperationType_1.STORE;
            default:
                throw EnumErrors.unexpectedValue(operationType);
        }
    }

    private static boolean shouldCapture(Predicate<OperationContext> shouldCapturePredicate, OperationContext ctx) {
        return shouldCapturePredicate.test(ctx);
    }

    private BuildCacheLocalEvents() {}
}
