/*
 * Turns the result of the build-cache configuration finalization operation into one
 * BuildCacheConfiguration_1_1 event, sent at that operation's end time. Register installs a
 * serializable finish listener, which builds one connector for the local cache and one for the
 * remote cache through toConnector, then adds the overall enabled flag and the build path from the
 * details.
 */
package com.torronix.scan.plugin.internal.cache.events;

import com.torronix.scan.eventmodel.BuildCacheConfiguration_1_1;
import com.torronix.scan.eventmodel.buildcache.BuildCacheConnector_1_0;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;
import com.torronix.scan.plugin.internal.operations.listener.FinishListener;

import java.io.Serializable;

import org.gradle.caching.internal.FinalizeBuildCacheConfigurationBuildOperationType;

public final class BuildCacheConfigurationEvents {
    public static void register(EventSink eventSink, BuildOperationRegistry operations) {
        operations.forType(FinalizeBuildCacheConfigurationBuildOperationType.class)
            .onFinish((FinishListener<FinalizeBuildCacheConfigurationBuildOperationType.Details, FinalizeBuildCacheConfigurationBuildOperationType.Result> & Serializable) (context, details, result, failure) -> {
                // With no result there is nothing to describe, so no event is sent; the failure
                // argument is never read.
                if (result == null) {
                    return;
                }

                Timestamp eventContext = context.endTime();
                // Each connector is paired with its own enabled flag, so the local cache can be
                // reported as disabled while the remote cache is enabled, and the other way round.
                BuildCacheConnector_1_0 local = toConnector(result.getLocal(), result.isLocalEnabled());
                BuildCacheConnector_1_0 remote = toConnector(result.getRemote(), result.isRemoteEnabled());

                eventSink.send(eventContext, new BuildCacheConfiguration_1_1(local, remote, result.isEnabled(), details.getBuildPath()));
            });
    }

    /**
     * A missing description still yields a connector: every descriptive field is null and only the
     * enabled flag is kept. The flag is passed through unchanged.
     */
    private static BuildCacheConnector_1_0 toConnector(
        FinalizeBuildCacheConfigurationBuildOperationType.Result.BuildCacheDescription description,
        boolean enabled
    ) {
        return description == null
            ? new BuildCacheConnector_1_0(null, null, null, null, enabled)
            : new BuildCacheConnector_1_0(
                description.getType(),
                description.getClassName(),
                description.getConfig(),
                description.isPush(),
                enabled
            );
    }

    /**
     * Only static members are used, so the constructor is private to prevent instances.
     */
    private BuildCacheConfigurationEvents() {}
}
