/*
 * Listens for the result of the finalize build cache configuration operation and queues a
 * BuildCacheConfigurationAction stamped with the operation's finish time.
 */
package com.torronix.scan.plugin.internal.capture.buildcache;

import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.operations.OperationCallback;
import com.torronix.scan.plugin.internal.operations.ScopedOperation;

import org.gradle.caching.internal.FinalizeBuildCacheConfigurationBuildOperationType;

final class FinalizeConfigurationListener extends OperationCallback {

    private EventWriter eventSink;

    FinalizeConfigurationListener(EventWriter eventSink) {
        this.eventSink = eventSink;
    }

    @Override
    public final void onResult(ScopedOperation operation, Object resultObject) {
        FinalizeBuildCacheConfigurationBuildOperationType.Result result = (FinalizeBuildCacheConfigurationBuildOperationType.Result) resultObject;
        // When the build cache as a whole is disabled, nothing is queued, so connector details are
        // sent only for an enabled cache.
        if (result.isEnabled()) {
            Timestamp finish = operation.getFinishTime();
            eventSink.submit(new BuildCacheConfigurationAction(result, finish));
        }
    }
}
