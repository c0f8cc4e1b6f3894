/*
 * Hooks build cache configuration capture into the listener registry and holds the shared
 * conversion from a cache description to an event connector. register attaches a
 * FinalizeConfigurationListener for the finalize operation's Details and Result types. toConnector
 * is static so the action classes can call it without an instance.
 */
package com.torronix.scan.plugin.internal.capture.buildcache;

import com.torronix.scan.eventmodel.buildcache.BuildCacheConnector_1_0;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.operations.ListenerRegistry;

import org.gradle.caching.internal.FinalizeBuildCacheConfigurationBuildOperationType;

final class BuildCacheConfigurationTracker {

    static void register(EventWriter eventSink, ListenerRegistry listenerRegistry) {
        listenerRegistry.addListener(FinalizeBuildCacheConfigurationBuildOperationType.Details.class, FinalizeBuildCacheConfigurationBuildOperationType.Result.class, new FinalizeConfigurationListener(eventSink));
    }

    private BuildCacheConfigurationTracker() {
        // prevent instantiation
    }

    // A missing description still yields a connector that only carries the enabled flag.
    static BuildCacheConnector_1_0 toConnector(FinalizeBuildCacheConfigurationBuildOperationType.Result.BuildCacheDescription description, boolean enabled) {
        if (description == null) {
            return new BuildCacheConnector_1_0(null, null, null, null, enabled);
        }
        // Type, class name, config and push flag come from the description as given, while enabled
        // always comes from the caller.
        return new BuildCacheConnector_1_0(description.getType(), description.getClassName(), description.getConfig(), description.isPush(), enabled);
    }
}
