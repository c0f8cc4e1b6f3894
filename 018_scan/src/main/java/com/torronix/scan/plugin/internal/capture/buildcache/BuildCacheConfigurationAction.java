/*
 * Turns a finalized build cache configuration result into one BuildCacheConfiguration_1_0 event.
 * FinalizeConfigurationListener creates it with the operation's finish time. execute later
 * converts the local and remote descriptions through BuildCacheConfigurationTracker.toConnector
 * and sends the event with that timestamp.
 */
package com.torronix.scan.plugin.internal.capture.buildcache;

import com.torronix.scan.eventmodel.BuildCacheConfiguration_1_0;
import com.torronix.scan.eventmodel.buildcache.BuildCacheConnector_1_0;
import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.event.EventAction;
import com.torronix.scan.plugin.internal.event.EventHandler;

import org.gradle.caching.internal.FinalizeBuildCacheConfigurationBuildOperationType;

class BuildCacheConfigurationAction implements EventAction {

    private FinalizeBuildCacheConfigurationBuildOperationType.Result result;
    private Timestamp operation;

    BuildCacheConfigurationAction(FinalizeBuildCacheConfigurationBuildOperationType.Result result, Timestamp operation) {
        this.result = result;
        this.operation = operation;
    }

    @Override
    public final void execute(EventHandler handler) {
        // Each side gets its own enabled flag from the result, so a disabled local or remote cache
        // still appears as a connector.
        BuildCacheConnector_1_0 local = BuildCacheConfigurationTracker.toConnector(result.getLocal(), result.isLocalEnabled());
        BuildCacheConnector_1_0 remote = BuildCacheConfigurationTracker.toConnector(result.getRemote(), result.isRemoteEnabled());
        handler.send(operation, new  BuildCacheConfiguration_1_0(local, remote));
    }
}
