package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.enterprise.gradleplugin.testacceleration.internal.retry.RetryConfigurer;
import com.torronix.scan.plugin.internal.PluginBootstrap;

import java.io.Serializable;

import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.invocation.Gradle;
import org.gradle.api.plugins.ExtensionAware;
import org.gradle.api.plugins.PluginAware;
import org.gradle.api.tasks.testing.Test;

/**
 * Gives every Test task of every project its "develocity" extension with test retry. Test
 * Distribution and Predictive Test Selection are not in this build, so each task gets the
 * retry-only configurer.
 */
public final class TestAccelerationTaskSetup {

    public static <T extends ExtensionAware & PluginAware> void configure(
        T target,
        PluginBootstrap.SetupResult result,
        boolean unsupportedForBuild,
        Gradle gradle,
        PluginBootstrap.PluginCallbacks callbacks
    ) {
        // Of two inits in one build only the first sets up the test tasks, so each task gets one
        // extension.
        if (!result.isSupported() || unsupportedForBuild || result.type == PluginBootstrap.InitType.SECOND_OF_MULTI) {
            return;
        }
        callbacks.allProjectsActions.add((Serializable & Action<Project>) project -> {
            TestTaskConfigurer configurer = new RetryOnlyConfigurer(RetryConfigurer.create());
            project.getTasks().withType(Test.class).configureEach((Serializable & Action<Test>) configurer::configure);
        });
    }

    private TestAccelerationTaskSetup() {
    }
}
