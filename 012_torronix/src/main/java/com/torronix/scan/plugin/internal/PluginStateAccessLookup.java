package com.torronix.scan.plugin.internal;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.support.StateAccessRegistry;

import org.gradle.api.invocation.Gradle;

/**
 * Finds, for a build of the tree, the state access that the plugin registered in the root build.
 * The root build's own root project gets its extension from the settings registrar, so there the
 * lookup finds nothing.
 */
final class PluginStateAccessLookup {

    private final Gradle gradle;
    private final PluginBootstrap.InitType initType;

    private PluginStateAccessLookup(Gradle gradle, PluginBootstrap.InitType initType) {
        this.gradle = gradle;
        this.initType = initType;
    }

    static PluginStateAccessLookup forGradle(Gradle gradle, PluginBootstrap.InitType initType) {
        return new PluginStateAccessLookup(gradle, initType);
    }

    StateAccess getStateAccess() {
        Gradle root = gradle;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        if (root == gradle) {
            return null;
        }
        return StateAccessRegistry.forGradle(root).find(initType.suffixed("develocityStateAccess"));
    }
}
