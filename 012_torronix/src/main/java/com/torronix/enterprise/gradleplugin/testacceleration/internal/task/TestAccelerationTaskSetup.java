package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.scan.plugin.internal.PluginBootstrap;

import org.gradle.api.invocation.Gradle;
import org.gradle.api.plugins.ExtensionAware;
import org.gradle.api.plugins.PluginAware;

/**
 * Sets up test acceleration on the build's Test tasks when the plugin itself must do it (Gradle
 * without the project extension). Test acceleration is not part of the scan capture, and only
 * runs when enabled.
 */
public final class TestAccelerationTaskSetup {

    public static <T extends ExtensionAware & PluginAware> void configure(
        T target,
        PluginBootstrap.SetupResult result,
        boolean enabled,
        Gradle gradle,
        PluginBootstrap.PluginCallbacks callbacks
    ) {
        if (!enabled) {
            return;
        }
        throw new UnsupportedOperationException("Test acceleration needs Gradle with the project extension of the plugin");
    }

    private TestAccelerationTaskSetup() {
    }
}
