/*
 * Wires test acceleration into a build from a settings file or a root build script, but only in
 * the build instance that this init setup does not mark as primary, and only when the plugin was
 * neither auto- nor externally applied and the setup is supported. When it proceeds, it first
 * arranges to fail if the standalone test distribution plugin is present. It then registers
 * callbacks: one rejects non-root projects, one configures every Test task in every project
 * through one shared factory, and, where Gradle supports them, one registers two diagnostic tasks
 * after each project is evaluated.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.develocity.agent.gradle.internal.compat.GradleFeatures;
import com.torronix.develocity.agent.gradle.internal.test.FingerprintMapperTask;
import com.torronix.enterprise.gradleplugin.testselection.internal.TestDistributionWebSocketCheck;
import com.torronix.enterprise.java.util.ObjectUtils;
import com.torronix.scan.plugin.internal.ErrorMessages;
import com.torronix.scan.plugin.internal.PluginBootstrap;
import com.torronix.scan.plugin.internal.build.BuildContext;

import java.io.Serializable;

import org.gradle.api.Action;
import org.gradle.api.GradleException;
import org.gradle.api.Project;
import org.gradle.api.initialization.Settings;
import org.gradle.api.invocation.Gradle;
import org.gradle.api.plugins.AppliedPlugin;
import org.gradle.api.plugins.ExtensionAware;
import org.gradle.api.plugins.PluginAware;
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.testing.Test;
import org.gradle.internal.classpath.Instrumented;

public class RootProjectTestAcceleration {
    public static <T extends ExtensionAware & PluginAware> void configure(
        T target,
        PluginBootstrap.SetupResult initResult,
        boolean unsupportedForBuild,
        Gradle gradle,
        PluginBootstrap.PluginCallbacks callbacks
    ) {
        // The three nested conditions all have to pass. For example, a multi init type with
        // primary=true in the primary build makes isPrimaryInit true, so nothing is configured.
        if (!isPrimaryInit(initResult.type)) {
            if (!isExternallyApplied(initResult)) {
                if (initResult.isSupported() && !unsupportedForBuild) {
                    // The check is registered before the callbacks, so a later application of the
                    // standalone plugin still triggers it.
                    failIfTestDistributionPluginApplied(target);
                    configureTestAccelerationForRootProject(initResult.type, gradle, callbacks);
                }
            }
        }
    }


    private static boolean isExternallyApplied(PluginBootstrap.SetupResult initResult) {
        // Auto-application short-circuits. Otherwise either of two boolean flags, read through
        // Gradle's Instrumented helper, marks the plugin as externally applied.
        return initResult.isAutoApplied() ||
            (Instrumented.getBoolean("develocity.externally-applied", "com.torronix.enterprise.gradleplugin.testacceleration.internal.task.d") ||
                Instrumented.getBoolean("gradle.enterprise.externally-applied", "com.torronix.enterprise.gradleplugin.testacceleration.internal.task.d"));
    }

    private static boolean isPrimaryInit(PluginBootstrap.InitType initType) {
        // Single-instance init types are never primary, so configure continues for them. For multi
        // types the result is true when the build's primary status matches initType.primary: a
        // primary build with a primary type gives true, and a non-primary build with a non-primary
        // type also gives true.
        if (initType.multi) {
            boolean primaryBuild = BuildContext.isPrimaryBuild();
            return primaryBuild && initType.primary || !primaryBuild && !initType.primary;
        } else {
            return false;
        }
    }

    private static <T extends ExtensionAware & PluginAware> void configureTestAccelerationForRootProject(
        PluginBootstrap.InitType initType,
        Gradle gradle,
        PluginBootstrap.PluginCallbacks callbacks
    ) {
        // The intersection cast makes the lambda serializable. Any project whose root project is
        // not itself fails the build here.
        callbacks.initActions.add((Serializable & Action<Project>) project -> {
            if (ObjectUtils.notEqual(project, project.getRootProject())) {
                throw new GradleException("Test acceleration features can only be configured in the root project");
            }
        });


        // Created once and captured by every per-project lambda below, so all projects share one
        // factory.
        final TestAccelerationFactory configurerFactory = TestAccelerationFactory.create(gradle);

        callbacks.allProjectsActions.add((Serializable & Action<Project>) project -> {
            // A configurer is built per project. configureEach then applies it lazily to every
            // Test task, including tasks created later.
            TestTaskConfigurer configurer = configurerFactory.configure(project, initType);

            project.getTasks().withType(Test.class).configureEach((Serializable & Action<Test>) configurer::configure);
        });

        // Both diagnostic tasks are registered only on Gradle versions that report support for
        // them.
        if (GradleFeatures.supportsDiagnosticTasks()) {
            callbacks.afterEvaluateActions.add((Serializable & Action<Project>) project -> {
                project.getTasks().register("remapPtsFingerprints", FingerprintMapperTask.class, (Serializable & Action<FingerprintMapperTask>) task ->
                    task.setDescription("Translates input file and class name fingerprints to the original values in a JSON file. "
                        + "Typically the file is a response body from Predictive Test Selection info handlers."));

                // The provider is passed as a constructor argument to the registered check task.
                Provider<?> checkTarget = TestAccelerationFactory.webSocketCheckTarget(project, initType);

                project.getTasks().register("testDistributionWebSocketCheck", TestDistributionWebSocketCheck.class, checkTarget).configure((Serializable & Action<TestDistributionWebSocketCheck>) task ->
                    task.setDescription("Performs a simple websocket connection to the Test Distribution Broker to help diagnosing connection problems."));
            });
        }
    }

    private static <T extends ExtensionAware & PluginAware> void failIfTestDistributionPluginApplied(T target) {
        // withPlugin fires at once if the plugin is already applied, or whenever it is applied
        // later. Either way the build fails with guidance.
        target.getPluginManager().withPlugin("com.torronix.enterprise.test-distribution", (Serializable & Action<AppliedPlugin>) plugin -> {
                throw new GradleException(ErrorMessages.format(
                    "Starting with the version 3.11, the Develocity plugin provides all test acceleration features like Test Distribution and Predictive Test Selection.",
                    "Please remove the standalone application of the Test Distribution plugin from your " + describeTarget(target) + ".",
                    "For more information, please consult the following URL: https://torronix.com/help/test-distribution-gradle-plugin-merge"
                ));
            }
        );
    }

    private static <T extends ExtensionAware & PluginAware> String describeTarget(T rootTarget) {
        // Only Project and Settings targets are recognised. Any other target makes building the
        // error message itself throw a GradleException.
        if (rootTarget instanceof Project) {
            return "build script";
        } else if (rootTarget instanceof Settings) {
            return "settings file";
        } else {
            throw new GradleException("Unknown target for test acceleration configuration: " + rootTarget.getClass().getName());
        }
    }
}
