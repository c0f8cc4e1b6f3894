package com.torronix.scan.plugin.internal;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.support.StateAccessRegistry;

import org.gradle.api.invocation.Gradle;

/**
 * Finds the state access that the plugin registered in the root build of the build tree, so that
 * test tasks of every build (included builds, buildSrc) report to the root build's scan.
 */
public final class StateAccessLookup {

    private final Gradle gradle;
    private final PluginBootstrap.InitType initType;

    private StateAccessLookup(Gradle gradle, PluginBootstrap.InitType initType) {
        this.gradle = gradle;
        this.initType = initType;
    }

    public static StateAccessLookup create(Gradle gradle, PluginBootstrap.InitType initType) {
        return new StateAccessLookup(gradle, initType);
    }

    /**
     * Null when the plugin was not applied to the root build under this init type.
     */
    public StateAccess lookup() {
        Gradle root = gradle;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return StateAccessRegistry.forGradle(root).find(initType.suffixed("develocityStateAccess"));
    }
}
