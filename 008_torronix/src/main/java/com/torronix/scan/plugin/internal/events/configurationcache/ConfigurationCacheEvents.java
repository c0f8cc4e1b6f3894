package com.torronix.scan.plugin.internal.events.configurationcache;

import com.torronix.enterprise.version.buildagent.GradleVersion;
import com.torronix.enterprise.version.gradle.GradleVersionConstants;
import com.torronix.scan.eventmodel.gradle.ConfigurationCacheLoadFinished_1_1;
import com.torronix.scan.eventmodel.gradle.ConfigurationCacheLoadStarted_1_0;
import com.torronix.scan.eventmodel.gradle.ConfigurationCacheStoreFinished_1_1;
import com.torronix.scan.eventmodel.gradle.ConfigurationCacheStoreStarted_1_0;
import com.torronix.scan.eventmodel.gradle.configuration.ConfigurationCacheLoadResult_1_0;
import com.torronix.scan.eventmodel.gradle.configuration.ConfigurationCacheStoreResult_1_0;
import com.torronix.scan.plugin.internal.events.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.operations.registry.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.registry.OperationFinishCallback;
import com.torronix.scan.plugin.internal.operations.registry.OperationStartCallback;
import com.torronix.scan.plugin.internal.events.BuildEventSink;

import java.io.Serializable;

import org.gradle.internal.configurationcache.ConfigurationCacheLoadBuildOperationType;
import org.gradle.internal.configurationcache.ConfigurationCacheStoreBuildOperationType;

/**
 * Posts started and finished events for configuration cache store and load operations. Finished
 * events carry a result and a captured failure where the Gradle version supports them.
 */
final class ConfigurationCacheEvents {

    static void register(GradleVersion gradleVersion, BuildEventSink eventSink, BuildOperationRegistry operationRegistry, ExceptionDataStore exceptionDataStore) {
        operationRegistry.operation(
            ConfigurationCacheStoreBuildOperationType.class
        ).onStart(
            (OperationStartCallback<ConfigurationCacheStoreBuildOperationType.Details> & Serializable) (context, details) ->
                eventSink.post(context.eventContext(), new ConfigurationCacheStoreStarted_1_0())
        ).onFinish(
            (OperationFinishCallback<ConfigurationCacheStoreBuildOperationType.Details, ConfigurationCacheStoreBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                // below this version, finished events carry neither result nor failure
                ConfigurationCacheStoreFinished_1_1 e = gradleVersion.isAtLeast(GradleVersionConstants.CONFIGURATION_CACHE_EXCEPTION_VERSION)
                    ? storeFinished(exceptionDataStore, result, failure)
                    : emptyStoreFinished();
                // A finished event is posted for every store operation, including failed ones and
                // ones without a result.
                eventSink.post(context.eventContext(), e);
            }
        );

        operationRegistry.operation(
            ConfigurationCacheLoadBuildOperationType.class
        ).onStart(
            (OperationStartCallback<ConfigurationCacheLoadBuildOperationType.Details> & Serializable) (context, details) ->
                eventSink.post(context.eventContext(), new ConfigurationCacheLoadStarted_1_0())
        ).onFinish(
            (OperationFinishCallback<ConfigurationCacheLoadBuildOperationType.Details, ConfigurationCacheLoadBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                // Applies the same version gate as the store callback, so older versions post a
                // load-finished event with both fields null.
                ConfigurationCacheLoadFinished_1_1 e = gradleVersion.isAtLeast(GradleVersionConstants.CONFIGURATION_CACHE_EXCEPTION_VERSION)
                    ? loadFinished(exceptionDataStore, result, failure)
                    : emptyLoadFinished();
                eventSink.post(context.eventContext(), e);
            }
        );
    }

    /**
     * The load result and the failure are handled independently. A null result gives a null load
     * result, while the failure is still passed to capture.
     */
    private static ConfigurationCacheLoadFinished_1_1 loadFinished(ExceptionDataStore exceptionDataStore, ConfigurationCacheLoadBuildOperationType.Result result, Throwable failure) {
        ConfigurationCacheLoadResult_1_0 loadResult = result == null
            ? null
            : new ConfigurationCacheLoadResult_1_0(result.getCacheEntrySize(), result.getOriginBuildInvocationId());
        return new ConfigurationCacheLoadFinished_1_1(loadResult, exceptionDataStore.capture(failure));
    }

    /**
     * Used below CONFIGURATION_CACHE_EXCEPTION_VERSION. Both the result and the failure are left
     * null.
     */
    private static ConfigurationCacheLoadFinished_1_1 emptyLoadFinished() {
        return new ConfigurationCacheLoadFinished_1_1(null, null);
    }

    /**
     * Like loadFinished, except that the store result carries only the cache entry size and no
     * origin build invocation id.
     */
    private static ConfigurationCacheStoreFinished_1_1 storeFinished(ExceptionDataStore exceptionDataStore, ConfigurationCacheStoreBuildOperationType.Result result, Throwable failure) {
        ConfigurationCacheStoreResult_1_0 storeResult = result == null
            ? null
            : new ConfigurationCacheStoreResult_1_0(result.getCacheEntrySize());
        return new ConfigurationCacheStoreFinished_1_1(storeResult, exceptionDataStore.capture(failure));
    }

    private static ConfigurationCacheStoreFinished_1_1 emptyStoreFinished() {
        return new ConfigurationCacheStoreFinished_1_1(null, null);
    }

}
