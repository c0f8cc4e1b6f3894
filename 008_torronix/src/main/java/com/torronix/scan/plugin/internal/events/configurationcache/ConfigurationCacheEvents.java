/*
 * Turns configuration cache store and load build operations into started and finished scan events.
 * For each of the two operation types, a start callback emits a started event with no payload at
 * the operation's start time, and a finish callback emits a finished event at its end time. On
 * finish, the Gradle version decides the payload. At or above
 * CONFIGURATION_CACHE_EXCEPTION_VERSION, the helper methods copy figures from the result and pass
 * the failure to the exception data store. Below that version, both fields of the finished event
 * are null. The store and load registrations are alike and independent of each other.
 */
package com.torronix.scan.plugin.internal.events.configurationcache;

import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.scan.eventmodel.ConfigurationCacheLoadFinished_1_1;
import com.torronix.scan.eventmodel.ConfigurationCacheLoadStarted_1_0;
import com.torronix.scan.eventmodel.ConfigurationCacheStoreFinished_1_1;
import com.torronix.scan.eventmodel.ConfigurationCacheStoreStarted_1_0;
import com.torronix.scan.eventmodel.configuration.ConfigurationCacheLoadResult_1_0;
import com.torronix.scan.eventmodel.configuration.ConfigurationCacheStoreResult_1_0;
import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.FinishListener;
import com.torronix.scan.plugin.internal.operations.listener.OperationStartCallback;
import com.torronix.scan.plugin.internal.events.BuildEventSink;

import java.io.Serializable;

import org.gradle.internal.configurationcache.ConfigurationCacheLoadBuildOperationType;
import org.gradle.internal.configurationcache.ConfigurationCacheStoreBuildOperationType;

public final class ConfigurationCacheEvents {

    /**
     * The version is captured once and tested again on each finish; because it cannot change,
     * every finish seen by one registration takes the same branch.
     */
    public static void register(BuildAgentVersion gradleVersion, BuildEventSink eventSink, BuildOperationRegistry operationRegistry, ExceptionDataStore exceptionDataStore) {
        // Store operations: the started and finished events bracket the operation with its own
        // start and end times.
        operationRegistry.forType(
            ConfigurationCacheStoreBuildOperationType.class
        ).onStart(
            (OperationStartCallback<ConfigurationCacheStoreBuildOperationType.Details> & Serializable) (context, details) ->
                eventSink.emit(context.startTime(), new ConfigurationCacheStoreStarted_1_0())
        ).onFinish(
            (FinishListener<ConfigurationCacheStoreBuildOperationType.Details, ConfigurationCacheStoreBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                // below this version, finished events carry neither result nor failure
                ConfigurationCacheStoreFinished_1_1 e = gradleVersion.isAtLeast(GradleVersions.CONFIGURATION_CACHE_EXCEPTION_VERSION)
                    ? storeFinished(exceptionDataStore, result, failure)
                    : emptyStoreFinished();
                eventSink.emit(context.endTime(), e);
            }
        );

        // Load operations are gated on the same version as the store branch.
        operationRegistry.forType(
            ConfigurationCacheLoadBuildOperationType.class
        ).onStart(
            (OperationStartCallback<ConfigurationCacheLoadBuildOperationType.Details> & Serializable) (context, details) ->
                eventSink.emit(context.startTime(), new ConfigurationCacheLoadStarted_1_0())
        ).onFinish(
            (FinishListener<ConfigurationCacheLoadBuildOperationType.Details, ConfigurationCacheLoadBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                // Unlike a store result, a load result also carries the origin build invocation
                // id.
                ConfigurationCacheLoadFinished_1_1 e = gradleVersion.isAtLeast(GradleVersions.CONFIGURATION_CACHE_EXCEPTION_VERSION)
                    ? loadFinished(exceptionDataStore, result, failure)
                    : emptyLoadFinished();
                eventSink.emit(context.endTime(), e);
            }
        );
    }

    /**
     * A null result gives a null load result. The failure, null or not, always goes to record, and
     * whatever record returns becomes the event's failure field.
     */
    private static ConfigurationCacheLoadFinished_1_1 loadFinished(ExceptionDataStore exceptionDataStore, ConfigurationCacheLoadBuildOperationType.Result result, Throwable failure) {
        ConfigurationCacheLoadResult_1_0 loadResult = result == null
            ? null
            : new ConfigurationCacheLoadResult_1_0(result.getCacheEntrySize(), result.getOriginBuildInvocationId());
        return new ConfigurationCacheLoadFinished_1_1(loadResult, exceptionDataStore.record(failure));
    }

    /**
     * Keeps the same event type for older Gradle versions, with both the result and the failure
     * left null.
     */
    private static ConfigurationCacheLoadFinished_1_1 emptyLoadFinished() {
        return new ConfigurationCacheLoadFinished_1_1(null, null);
    }

    /**
     * Mirrors loadFinished, but a store result holds only the cache entry size; a null result
     * again gives a null store result.
     */
    private static ConfigurationCacheStoreFinished_1_1 storeFinished(ExceptionDataStore exceptionDataStore, ConfigurationCacheStoreBuildOperationType.Result result, Throwable failure) {
        ConfigurationCacheStoreResult_1_0 storeResult = result == null
            ? null
            : new ConfigurationCacheStoreResult_1_0(result.getCacheEntrySize());
        return new ConfigurationCacheStoreFinished_1_1(storeResult, exceptionDataStore.record(failure));
    }

    /**
     * Used below the exception version, so a store finish there reports neither size nor failure.
     */
    private static ConfigurationCacheStoreFinished_1_1 emptyStoreFinished() {
        return new ConfigurationCacheStoreFinished_1_1(null, null);
    }

}
