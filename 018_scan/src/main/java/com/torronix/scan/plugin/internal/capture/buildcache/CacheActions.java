/*
 * Entry points for build cache capture, gated by Gradle version, plus a list of deferred actions.
 * Remote load, remote store, pack and unpack listeners need Gradle 4.1 or newer. Configuration
 * tracking needs 4.0 or newer, and older versions register nothing.
 */
package com.torronix.scan.plugin.internal.capture.buildcache;

import com.torronix.scan.plugin.internal.task.events.TaskKey;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.id.IdMapper;
import com.torronix.scan.plugin.internal.operations.ListenerRegistry;
import com.torronix.scan.plugin.internal.version.GradleVersion2;
import com.torronix.scan.plugin.internal.version.GradleVersions;

import java.util.ArrayList;
import java.util.List;

public final class CacheActions {

    public static void registerCacheOperations(EventWriter es, GradleVersion2 env, IdMapper<TaskKey, Long> taskKeyIdMapper, ListenerRegistry listenerRegistry) {
        if (env.isAtLeast(GradleVersions.GRADLE_4_1)) {
            CacheOperationRegistrar.registerCacheOperationListeners(es, taskKeyIdMapper, listenerRegistry);
        }
    }

    /**
     * Holds the deferred actions in the order they were added.
     */
    private final List<Runnable> pendingActions = new ArrayList<Runnable>();

    public void addAction(Runnable action) {
        pendingActions.add(action);
    }

    /**
     * Runs each action in insertion order but does not clear the list, so a second call runs them
     * all again. An exception thrown by one action stops the rest.
     */
    public void runPendingActions() {
        for (Runnable action : pendingActions) {
            action.run();
        }
    }

    public static void registerCacheTasks(EventWriter es, GradleVersion2 env, ListenerRegistry listenerRegistry) {
        if (env.isAtLeast(GradleVersions.GRADLE_4_0)) {
            BuildCacheConfigurationTracker.register(es, listenerRegistry);
        }
    }
}
