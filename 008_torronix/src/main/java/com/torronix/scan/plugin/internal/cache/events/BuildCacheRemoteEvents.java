package com.torronix.scan.plugin.internal.cache.events;

import com.torronix.scan.eventmodel.BuildCacheArtifactRejectedReason_1_0;
import com.torronix.scan.eventmodel.BuildCachePackFinished_1_1;
import com.torronix.scan.eventmodel.BuildCachePackStarted_2_0;
import com.torronix.scan.eventmodel.BuildCacheRemoteLoadFinished_1_1;
import com.torronix.scan.eventmodel.BuildCacheRemoteLoadStarted_2_0;
import com.torronix.scan.eventmodel.BuildCacheRemoteStoreFinished_1_3;
import com.torronix.scan.eventmodel.BuildCacheRemoteStoreStarted_2_0;
import com.torronix.scan.eventmodel.BuildCacheUnpackFinished_1_1;
import com.torronix.scan.eventmodel.BuildCacheUnpackStarted_2_0;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.graph.node.ExecutionRef;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.FinishListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationContext;
import com.torronix.scan.plugin.internal.operations.listener.OperationProgressCallback;
import com.torronix.scan.plugin.internal.operations.listener.OperationStartCallback;

import java.io.Serializable;
import java.util.function.Predicate;

import org.gradle.api.internal.artifacts.ResolveArtifactsBuildOperationType;
import org.gradle.api.internal.tasks.execution.ExecuteTaskBuildOperationType;
import org.gradle.caching.internal.operations.BuildCacheArchivePackBuildOperationType;
import org.gradle.caching.internal.operations.BuildCacheArchiveUnpackBuildOperationType;
import org.gradle.caching.internal.operations.BuildCacheRemoteLoadBuildOperationType;
import org.gradle.caching.internal.operations.BuildCacheRemoteStoreBuildOperationType;

import com.torronix.enterprise.agent.buildcache.store.ArtifactSizeStore;
import com.torronix.enterprise.version.gradle.GradleVersionConstants;
import com.torronix.enterprise.version.buildagent.GradleVersion;

/**
 * Registers listeners for remote load/store and archive unpack/pack operations. Load and unpack
 * use LoadState ids from idLoadStore; store and pack use StoreState ids from idStoreStore.
 */
final class BuildCacheRemoteEvents {
    static void register(
        BuildCacheEventSink buildCacheEventSink, BuildOperationRegistry operations, ExceptionDataStore exceptionDataStore,
        GradleVersion gradleVersion, IdStore idLoadStore, IdStore idStoreStore
    ) {
        // Which operations are captured depends on the Gradle version in use
        Predicate<OperationContext> shouldCapturePredicate = gradleVersion.isAtLeast(GradleVersionConstants.OPERATION_PREDICATE_MIN_VERSION)
            ? new OperationPredicate()
            : gradleVersion.isAtLeast(GradleVersionConstants.CAPTURE_STATE_STEP_MIN_VERSION)
            ? new CaptureStateExcludingPredicate()
            : new TaskExecutionPredicate();

        operations.forType(BuildCacheRemoteLoadBuildOperationType.class)
            .onStart(
                (OperationStartCallback<BuildCacheRemoteLoadBuildOperationType.Details> & Serializable) (context, details) -> {
                    // A filtered-out start attaches no state, so the matching finish finds none
                    // and emits nothing. Start and finish events therefore always come in pairs.
                    if (!shouldCapture(shouldCapturePredicate, context)) {
                        return;
                    }

                    // Cache operations not running under an execution are skipped.
                    final ExecutionRef execution = context.find(ExecutionRef.class);
                    if (execution == null) {
                        return;
                    }

                    LoadState state = new LoadState(idLoadStore, new CacheOperationInfo(details.getCacheKey(), context.getStartedNotification().getNotificationOperationId(), execution));
                    buildCacheEventSink.sinkFor(execution).dispatch(
                        context.startTime(),
                        new BuildCacheRemoteLoadStarted_2_0(
                            execution.id,
                            context.attach(state).allocateId(),
                            details.getCacheKey()
                        )
                    );
                }
            )
            .onFinish(
                (FinishListener<BuildCacheRemoteLoadBuildOperationType.Details, BuildCacheRemoteLoadBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                    final LoadState loadState = context.find(LoadState.class);
                    if (loadState == null) {
                        return;
                    }

                    buildCacheEventSink.sinkFor(loadState).dispatch(
                        context.endTime(),
                        new BuildCacheRemoteLoadFinished_1_1(
                            loadState.getId(),
                            (result != null) ? result.isHit() : null,
                            (result != null && result.isHit()) ? result.getArchiveSize() : null,
                            exceptionDataStore.record(failure)
                        )
                    );
                }
            );

        operations.forType(BuildCacheRemoteStoreBuildOperationType.class)
            .onStart(
                (OperationStartCallback<BuildCacheRemoteStoreBuildOperationType.Details> & Serializable) (context, details) -> {
                    if (!shouldCapture(shouldCapturePredicate, context)) {
                        return;
                    }

                    final ExecutionRef execution = context.find(ExecutionRef.class);
                    if (execution == null) {
                        return;
                    }

                    StoreState state = new StoreState(idStoreStore, new CacheOperationInfo(details.getCacheKey(), context.getStartedNotification().getNotificationOperationId(), execution));

                    buildCacheEventSink.sinkFor(execution).dispatch(
                        context.startTime(),
                        new BuildCacheRemoteStoreStarted_2_0(
                            execution.id,
                            context.attach(state).allocateId(),
                            details.getCacheKey(),
                            details.getArchiveSize()
                        )
                    );
                }
            )
            .onProgress(
                ArtifactSizeStore.class,
                (OperationProgressCallback<BuildCacheRemoteStoreBuildOperationType.Details, ArtifactSizeStore> & Serializable) (context, details, parentContext, artifactSizeTooLargeRejectedStore) -> {
                    // A store with no captured state gets no rejection data either.
                    final StoreState state = context.find(StoreState.class);
                    if (state == null) {
                        return;
                    }
                    // Only the arrival of this progress matters: its presence alone makes
                    // rejectedReason report the artifact as too large.
                    state.artifactSizeStore = artifactSizeTooLargeRejectedStore;
                }
            )
            .onFinish(
                (FinishListener<BuildCacheRemoteStoreBuildOperationType.Details, BuildCacheRemoteStoreBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                    final StoreState state = context.find(StoreState.class);
                    if (state == null) {
                        return;
                    }

                    buildCacheEventSink.sinkFor(state).dispatch(
                        context.endTime(),
                        new BuildCacheRemoteStoreFinished_1_3(
                            state.getId(),
                            (result != null) ? result.isStored() : null,
                            exceptionDataStore.record(failure),
                            rejectedReason(result, state.artifactSizeStore),
                            (state.artifactSizeStore == null) ? null : state.artifactSizeStore.size
                        )
                    );
                }
            );

        operations.forType(BuildCacheArchiveUnpackBuildOperationType.class)
            .onStart(
                (OperationStartCallback<BuildCacheArchiveUnpackBuildOperationType.Details> & Serializable) (context, details) -> {
                    if (!shouldCapture(shouldCapturePredicate, context)) {
                        return;
                    }

                    final ExecutionRef execution = context.find(ExecutionRef.class);
                    if (execution == null) {
                        return;
                    }

                    LoadState state = new LoadState(idLoadStore, new CacheOperationInfo(details.getCacheKey(), context.getStartedNotification().getNotificationOperationId(), execution));
                    // Allocated before dispatch so the finish listener can find the same id on the
                    // attached state.
                    long loadId = context.attach(state).allocateId();

                    buildCacheEventSink.sinkFor(execution).dispatch(
                        context.startTime(),
                        new BuildCacheUnpackStarted_2_0(
                            execution.id,
                            loadId,
                            details.getCacheKey(),
                            details.getArchiveSize()
                        )
                    );
                }
            )
            .onFinish(
                (FinishListener<BuildCacheArchiveUnpackBuildOperationType.Details, BuildCacheArchiveUnpackBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                    final LoadState loadState = context.find(LoadState.class);
                    if (loadState == null) {
                        return;
                    }

                    buildCacheEventSink.sinkFor(loadState).dispatch(
                        context.endTime(),
                        new BuildCacheUnpackFinished_1_1(
                            loadState.getId(),
                            (result != null) ? result.getArchiveEntryCount() : null,
                            exceptionDataStore.record(failure)
                        )
                    );
                }
            );

        operations.forType(BuildCacheArchivePackBuildOperationType.class)
            .onStart(
                (OperationStartCallback<BuildCacheArchivePackBuildOperationType.Details> & Serializable) (context, details) -> {
                    if (!shouldCapture(shouldCapturePredicate, context)) {
                        return;
                    }

                    final ExecutionRef execution = context.find(ExecutionRef.class);
                    if (execution == null) {
                        return;
                    }

                    StoreState state = new StoreState(idStoreStore, new CacheOperationInfo(details.getCacheKey(), context.getStartedNotification().getNotificationOperationId(), execution));
                    long storeId = context.attach(state).allocateId();

                    buildCacheEventSink.sinkFor(execution).dispatch(
                        context.startTime(),
                        new BuildCachePackStarted_2_0(
                            execution.id,
                            storeId,
                            details.getCacheKey()
                        )
                    );
                }
            )
            .onFinish(
                (FinishListener<BuildCacheArchivePackBuildOperationType.Details, BuildCacheArchivePackBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                    final StoreState state = context.find(StoreState.class);
                    if (state == null) {
                        return;
                    }

                    // Same id as the pack started event, read from the state attached at start.
                    long storeId = state.getId();

                    buildCacheEventSink.sinkFor(state).dispatch(
                        context.endTime(),
                        new BuildCachePackFinished_1_1(
                            storeId,
                            (result != null) ? result.getArchiveSize() : null,
                            (result != null) ? result.getArchiveEntryCount() : null,
                            exceptionDataStore.record(failure)
                        )
                    );
                }
            );
    }

    /**
     * No reason is given when there is no result (failure) or the artifact was stored. A store
     * that was not performed is attributed to size only if the size progress arrived; otherwise
     * the reason stays null.
     */
    private static BuildCacheArtifactRejectedReason_1_0 rejectedReason(BuildCacheRemoteStoreBuildOperationType.Result result, ArtifactSizeStore artifactSizeTooLargeRejectedStore) {
        if (result == null || result.isStored()) {
            return null;
        } else {
            if (artifactSizeTooLargeRejectedStore != null) {
                return BuildCacheArtifactRejectedReason_1_0.ARTIFACT_SIZE_TOO_LARGE;
            } else {
                return null;
            }
        }
    }

    /**
     * Delegates to the version-selected predicate.
     */
    private static boolean shouldCapture(Predicate<OperationContext> shouldCapturePredicate, OperationContext ctx) {
        return shouldCapturePredicate.test(ctx);
    }

    private BuildCacheRemoteEvents() {}

    /**
     * Matches task executions that are not nested in the capture-state-before-execution step.
     */
    static final class CaptureStateExcludingPredicate implements Predicate<OperationContext> {
        /**
         * Restricts this predicate to task executions before checking for the capture-state step.
         */
        private final TaskExecutionPredicate executePredicate = new TaskExecutionPredicate();

        private static final Class<?> captureStateDetailsClass;

        static {
            try {
                // The class is looked up by name. If it is absent, static initialization fails and
                // this predicate cannot be used. It is only constructed for versions at or above
                // the capture-state threshold.
                captureStateDetailsClass = Class.forName("org.gradle.internal.execution.steps.CaptureStateBeforeExecutionStep$Operation$Details");
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        public boolean isCaptureApplicable(OperationContext ctx) {
            // Excludes cache operations whose context carries the capture-state step details, even
            // inside a task execution.
            return executePredicate.isTaskExecution(ctx) && !ctx.has(captureStateDetailsClass);
        }

        @Override
        public boolean test(OperationContext ctx) {
            return isCaptureApplicable(ctx);
        }
    }

    static final class TaskExecutionPredicate implements Predicate<OperationContext> {
        public boolean isTaskExecution(OperationContext ctx) {
            // Task executions only, excluding cache operations that happen under artifact
            // resolution within the task.
            return ctx.has(ExecuteTaskBuildOperationType.Details.class) && !ctx.has(ResolveArtifactsBuildOperationType.Details.class);
        }

        @Override
        public boolean test(OperationContext ctx) {
            return isTaskExecution(ctx);
        }
    }
}
