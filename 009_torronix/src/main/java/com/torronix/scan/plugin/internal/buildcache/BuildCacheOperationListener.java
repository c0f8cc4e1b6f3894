/*
 * Turns Gradle build cache operations into start and finish events on the EventSink. It covers
 * four kinds: remote load, remote store, archive unpack and archive pack. It only does so when the
 * operation sits inside work that the version-chosen predicate accepts. Each start listener
 * attaches an identity object to the operation context. The start event carries that object's
 * startId(), and the finish listener looks the same object up by class to emit under its
 * finishId(), so a finish whose start was skipped emits nothing. For remote stores, a progress
 * listener records a rejection reason on the attached identity, and the finish listener turns it
 * into the event's rejected reason; failures go through the ExceptionDataStore.
 */
package com.torronix.scan.plugin.internal.buildcache;

import com.torronix.enterprise.agent.cache.http.CacheArtifactRejectedStoreReason;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.scan.eventmodel.gradle.BuildCacheArtifactRejectedReason_1_0;
import com.torronix.scan.eventmodel.gradle.BuildCachePackFinished_1_1;
import com.torronix.scan.eventmodel.gradle.BuildCachePackStarted_2_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteLoadFinished_1_1;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteLoadStarted_2_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteStoreFinished_1_2;
import com.torronix.scan.eventmodel.gradle.BuildCacheRemoteStoreStarted_2_0;
import com.torronix.scan.eventmodel.gradle.BuildCacheUnpackFinished_1_1;
import com.torronix.scan.eventmodel.gradle.BuildCacheUnpackStarted_2_0;
import com.torronix.scan.plugin.internal.capture.exceptions.ExceptionDataStore;
import com.torronix.scan.plugin.internal.capture.identity.ExecutionIdentity;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.ids.IdStore;
import com.torronix.scan.plugin.internal.ids.IdStores;
import com.torronix.scan.plugin.internal.ids.IdentityKey;
import com.torronix.scan.plugin.internal.ids.IdentityKeySpec;
import com.torronix.scan.plugin.internal.operations.listener.FinishListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationContext;
import com.torronix.scan.plugin.internal.operations.listener.OperationListenerRegistry;
import com.torronix.scan.plugin.internal.operations.listener.ProgressListener;
import com.torronix.scan.plugin.internal.operations.listener.StartListener;

import java.io.Serializable;
import java.util.function.Predicate;

import org.gradle.api.internal.artifacts.ResolveArtifactsBuildOperationType;
import org.gradle.api.internal.tasks.execution.ExecuteTaskBuildOperationType;
import org.gradle.caching.internal.operations.BuildCacheArchivePackBuildOperationType;
import org.gradle.caching.internal.operations.BuildCacheArchiveUnpackBuildOperationType;
import org.gradle.caching.internal.operations.BuildCacheRemoteLoadBuildOperationType;
import org.gradle.caching.internal.operations.BuildCacheRemoteStoreBuildOperationType;
import org.gradle.operations.dependencies.transforms.ExecutePlannedTransformStepBuildOperationType;

final class BuildCacheOperationListener {

    /**
     * Registers all four listener groups on the registry; every listener shares the predicate and
     * the two id stores created here.
     */
    static void register(EventSink eventSink, OperationListenerRegistry operations, ExceptionDataStore exceptionDataStore, BuildAgentVersion gradleVersion) {
        // Remote-load and unpack identities are both built over this one store, so the two kinds
        // of operation draw their ids from the same source.
        final IdStore loadIdStore = IdStores.create();

        final Predicate<OperationContext> shouldCapturePredicate;
        // Newest Gradle versions accept cache operations under a task or a planned transform step.
        // Middle versions accept task work that is not nested in the
        // capture-state-before-execution step. Older versions accept task work that is outside
        // artifact resolution.
        if (gradleVersion.isAtLeast(GradleVersions.TRANSFORM_EXECUTION_OPERATIONS)) {
            shouldCapturePredicate = new TaskOrTransformPredicate();
        } else if (gradleVersion.isAtLeast(GradleVersions.CAPTURE_STATE_BEFORE_EXECUTION_STEP)) {
            // NonCaptureTaskPredicate's reflective class lookup runs in its static initializer, so
            // it happens only when this branch first instantiates it.
            shouldCapturePredicate = new NonCaptureTaskPredicate();
        } else {
            shouldCapturePredicate = new ExecuteTaskPredicate();
        }
        // Shared by remote-store and pack identities, mirroring loadIdStore for the load side.
        final IdStore storeIdStore = IdStores.create();

        // Each lambda is cast to an intersection type with Serializable so that the compiler
        // produces a serializable lambda.
        operations.forType(BuildCacheRemoteLoadBuildOperationType.class)
            .onStart((StartListener<BuildCacheRemoteLoadBuildOperationType.Details> & Serializable) (context, details) -> {
                // Operations outside accepted work get no attached identity, which also silences
                // their finish listener.
                if (!shouldCapture(shouldCapturePredicate, context)) {
                    return;
                }

                // Without an enclosing ExecutionIdentity there is no execution id to link the
                // event to, so nothing is attached or emitted.
                final ExecutionIdentity executionIdentity = context.findData(ExecutionIdentity.class);
                if (executionIdentity == null) {
                    return;
                }

                // attach returns the attached identity, so startId() is read from the same object
                // that onFinish later finds.
                eventSink.emit(context.startTime(), new BuildCacheRemoteLoadStarted_2_0(
                    executionIdentity.id,
                    context.attach(new LoadOrUnpackIdentity(new BuildCacheKeyIdentity(details.getCacheKey(), context.operationId()), loadIdStore)).startId(),
                    details.getCacheKey()
                ));
            })
            .onFinish((FinishListener<BuildCacheRemoteLoadBuildOperationType.Details, BuildCacheRemoteLoadBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                // Null when the start listener returned early, in which case the finish is skipped
                // as well.
                final LoadOrUnpackIdentity identity = context.findData(LoadOrUnpackIdentity.class);
                if (identity == null) {
                    return;
                }

                // With no result, hit and size are both null; on a miss hit is false and size
                // null; only a hit reports the archive size.
                eventSink.emit(context.finishTime(), new BuildCacheRemoteLoadFinished_1_1(
                    identity.finishId(),
                    result != null ? result.isHit() : null,
                    result != null && result.isHit() ? result.getArchiveSize() : null,
                    exceptionDataStore.store(failure)
                ));
            });

        // Remote store also listens for progress, to pick up a rejection reason between start and
        // finish.
        operations.forType(BuildCacheRemoteStoreBuildOperationType.class)
            .onStart((StartListener<BuildCacheRemoteStoreBuildOperationType.Details> & Serializable) (context, details) -> {
                if (!shouldCapture(shouldCapturePredicate, context)) {
                    return;
                }

                final ExecutionIdentity executionIdentity = context.findData(ExecutionIdentity.class);
                if (executionIdentity == null) {
                    return;
                }

                // The archive size comes from the operation details here, known before the store
                // is attempted.
                eventSink.emit(context.startTime(), new BuildCacheRemoteStoreStarted_2_0(
                    executionIdentity.id,
                    context.attach(new StoreOrPackIdentity(new BuildCacheKeyIdentity(details.getCacheKey(), context.operationId()), storeIdStore)).startId(),
                    details.getCacheKey(),
                    details.getArchiveSize()
                ));
            })
            .onProgress(CacheArtifactRejectedStoreReason.class, (ProgressListener<BuildCacheRemoteStoreBuildOperationType.Details, CacheArtifactRejectedStoreReason> & Serializable) (context, details, progress, reason) -> {
                // Progress of type CacheArtifactRejectedStoreReason is only recorded when the
                // start attached an identity; if several arrive, the last one wins.
                final StoreOrPackIdentity identity = context.findData(StoreOrPackIdentity.class);
                if (identity == null) {
                    return;
                }
                identity.rejectedReason = reason;
            }).onFinish((FinishListener<BuildCacheRemoteStoreBuildOperationType.Details, BuildCacheRemoteStoreBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                final StoreOrPackIdentity identity = context.findData(StoreOrPackIdentity.class);
                if (identity == null) {
                    return;
                }

                // The recorded reason is only reported when the store did not happen; see
                // toRejectedReason.
                eventSink.emit(context.finishTime(), new BuildCacheRemoteStoreFinished_1_2(
                    identity.finishId(),
                    result != null ? result.isStored() : null,
                    exceptionDataStore.store(failure),
                    toRejectedReason(result, identity.rejectedReason)
                ));
            });

        // Unpack uses LoadOrUnpackIdentity over loadIdStore, the same identity class and store as
        // remote load.
        operations.forType(BuildCacheArchiveUnpackBuildOperationType.class)
            .onStart((StartListener<BuildCacheArchiveUnpackBuildOperationType.Details> & Serializable) (context, details) -> {
                if (!shouldCapture(shouldCapturePredicate, context)) {
                    return;
                }

                final ExecutionIdentity executionIdentity = context.findData(ExecutionIdentity.class);
                if (executionIdentity == null) {
                    return;
                }

                final long loadId = context.attach(new LoadOrUnpackIdentity(new BuildCacheKeyIdentity(details.getCacheKey(), context.operationId()), loadIdStore)).startId();
                eventSink.emit(context.startTime(), new BuildCacheUnpackStarted_2_0(
                    executionIdentity.id,
                    loadId,
                    details.getCacheKey(),
                    details.getArchiveSize()
                ));
            })
            .onFinish((FinishListener<BuildCacheArchiveUnpackBuildOperationType.Details, BuildCacheArchiveUnpackBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                final LoadOrUnpackIdentity identity = context.findData(LoadOrUnpackIdentity.class);
                if (identity == null) {
                    return;
                }

                // Entry count is null when there is no result, for example after a failure.
                eventSink.emit(context.finishTime(), new BuildCacheUnpackFinished_1_1(
                    identity.finishId(),
                    result != null ? result.getArchiveEntryCount() : null,
                    exceptionDataStore.store(failure)
                ));
            });

        // Pack uses StoreOrPackIdentity over storeIdStore; its rejectedReason is never set on this
        // path.
        operations.forType(BuildCacheArchivePackBuildOperationType.class)
            .onStart((StartListener<BuildCacheArchivePackBuildOperationType.Details> & Serializable) (context, details) -> {
                if (!shouldCapture(shouldCapturePredicate, context)) {
                    return;
                }

                final ExecutionIdentity executionIdentity = context.findData(ExecutionIdentity.class);
                if (executionIdentity == null) {
                    return;
                }

                final long storeId = context.attach(new StoreOrPackIdentity(new BuildCacheKeyIdentity(details.getCacheKey(), context.operationId()), storeIdStore)).startId();
                eventSink.emit(context.startTime(), new BuildCachePackStarted_2_0(
                    executionIdentity.id,
                    storeId,
                    details.getCacheKey()
                ));
            })
            .onFinish((FinishListener<BuildCacheArchivePackBuildOperationType.Details, BuildCacheArchivePackBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                final StoreOrPackIdentity identity = context.findData(StoreOrPackIdentity.class);
                if (identity == null) {
                    return;
                }
                final long storeId = identity.finishId();
                // Archive size and entry count come from the result here, unlike remote store, and
                // both are null when there is no result.
                eventSink.emit(context.finishTime(), new BuildCachePackFinished_1_1(
                    storeId,
                    result != null ? result.getArchiveSize() : null,
                    result != null ? result.getArchiveEntryCount() : null,
                    exceptionDataStore.store(failure)
                ));
            });
    }

    /**
     * Returns a reason only when a result exists, nothing was stored and a reason was recorded.
     * For example, isStored() false with ARTIFACT_SIZE_TOO_LARGE gives ARTIFACT_SIZE_TOO_LARGE,
     * while isStored() true gives null even if a reason was recorded. Any other enum constant also
     * maps to null.
     */
    private static BuildCacheArtifactRejectedReason_1_0 toRejectedReason(BuildCacheRemoteStoreBuildOperationType.Result result, CacheArtifactRejectedStoreReason cacheArtifactRejectedStoreReason) {
        if (result == null || result.isStored() || cacheArtifactRejectedStoreReason == null) {
            return null;
        }
        switch (cacheArtifactRejectedStoreReason) {
            case ARTIFACT_SIZE_TOO_LARGE:
                return BuildCacheArtifactRejectedReason_1_0.ARTIFACT_SIZE_TOO_LARGE;
            default:
                return null;
        }
    }

    /**
     * Thin wrapper so every start listener applies the chosen predicate the same way.
     */
    private static boolean shouldCapture(Predicate<OperationContext> shouldCapturePredicate, OperationContext context) {
        return shouldCapturePredicate.test(context);
    }

    /**
     * Accepts contexts nested in a task execution or in a planned transform step; unlike
     * ExecuteTaskPredicate, it does not exclude artifact resolution.
     */
    static final class TaskOrTransformPredicate implements Predicate<OperationContext> {

        @Override
        public boolean test(final OperationContext context) {
            return
                context.isWithin(ExecuteTaskBuildOperationType.Details.class)
                    || context.isWithin(ExecutePlannedTransformStepBuildOperationType.Details.class);
        }

    }

    /**
     * Applies ExecuteTaskPredicate's rule and additionally rejects contexts nested in the
     * capture-state-before-execution step.
     */
    static final class NonCaptureTaskPredicate implements Predicate<OperationContext> {

        private final ExecuteTaskPredicate executeTaskPredicate;

        /**
         * Resolved once when the class initializes, since the type is not referenced directly.
         */
        private final static Class<?> captureStateDetails;

        // Internal Gradle type, looked up reflectively
        static {
            // An unchecked exception thrown here makes class initialization fail with
            // ExceptionInInitializerError, so no instance can be created if the class is absent.
            try {
                captureStateDetails = Class.forName("org.gradle.internal.execution.steps.CaptureStateBeforeExecutionStep$Operation$Details");
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        NonCaptureTaskPredicate() {
            executeTaskPredicate = new ExecuteTaskPredicate();
        }

        @Override
        public boolean test(final OperationContext context) {
            // The reflective class check only runs when the task check passes.
            return executeTaskPredicate.test(context)
                && !context.isWithin(captureStateDetails);
        }

    }

    /**
     * Accepts contexts nested in a task execution but not nested in artifact resolution.
     */
    static final class ExecuteTaskPredicate implements Predicate<OperationContext> {

        @Override
        public boolean test(final OperationContext context) {
            return
                context.isWithin(ExecuteTaskBuildOperationType.Details.class)
                    && !context.isWithin(ResolveArtifactsBuildOperationType.Details.class);
        }

    }

    /**
     * Key object passed to the identity classes: equality and hashing use only the operation id,
     * while applySpec contributes only the cache key. Two instances with the same cache key but
     * different operation ids are therefore unequal.
     */
    static final class BuildCacheKeyIdentity implements IdentityKey {

        private final String cacheKey;

        private final Object operationId;

        private BuildCacheKeyIdentity(String buildCacheKey, Object operationId) {
            cacheKey = buildCacheKey;
            this.operationId = operationId;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // The exact class comparison means an instance of any other type never compares equal.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            final BuildCacheKeyIdentity other = (BuildCacheKeyIdentity) o;
            return operationId.equals(other.operationId);
        }

        @Override
        public void applySpec(final IdentityKeySpec spec) {
            // Only the cache key goes into the spec; the operation id plays no part here.
            spec.add(cacheKey);
        }

        @Override
        public int hashCode() {
            // Kept consistent with equals by hashing the same single field.
            return operationId.hashCode();
        }

    }

    /**
     * Only the static register entry point is used; the class is not instantiated.
     */
    private BuildCacheOperationListener() {
    }

}
