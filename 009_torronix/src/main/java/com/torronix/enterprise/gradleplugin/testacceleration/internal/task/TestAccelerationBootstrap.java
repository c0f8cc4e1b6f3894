/*
 * Decides at plugin initialization whether to wire test acceleration into the build. configure2
 * checks the init type, external application, support and isolated projects. If all pass, it
 * installs a guard that fails the build when the standalone test distribution plugin is also
 * applied, and adds project callbacks. Those callbacks reject non-root projects, configure Test
 * tasks across all projects through configureEach, and optionally register diagnostic tasks after
 * evaluation.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.enterprise.common.project.ProjectUtils;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.support.AccelerationFeatures;
import com.torronix.enterprise.gradleplugin.testselection.internal.FingerprintMapperTask;
import com.torronix.enterprise.gradleplugin.testselection.internal.TestDistributionWebSocketCheck;
import com.torronix.scan.plugin.internal.BuildScanInitializer;
import com.torronix.scan.plugin.internal.ErrorMessages;
import com.torronix.scan.plugin.internal.environment.CiEnvironment;

import java.io.Serializable;

import org.gradle.api.Action;
import org.gradle.api.GradleException;
import org.gradle.api.Project;
import org.gradle.api.initialization.Settings;
import org.gradle.api.plugins.AppliedPlugin;
import org.gradle.api.plugins.ExtensionAware;
import org.gradle.api.plugins.PluginAware;
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.testing.Test;
import org.gradle.internal.classpath.Instrumented;

public class TestAccelerationBootstrap {

    public static <T extends ExtensionAware & PluginAware> void configure2(T target, BuildScanInitializer.InitResult initResult, boolean isolatedProjectsEnabled, BuildScanInitializer.InitCallbacks callbacks) {
        // All four conditions must hold: shouldConfigure is false for the init type, the plugin is
        // not externally applied, the init result is supported, and isolated projects are off.
        // Example: a non-multi init type makes shouldConfigure false, so the first condition
        // passes.
        if (!shouldConfigure(initResult.isAvailable) && !isExternallyApplied(initResult) && initResult.isSupported() && !isolatedProjectsEnabled) {
            applyTestDistributionPlugin(target);
            registerCallbacks(initResult.isAvailable, callbacks);
        }
    }

    private static boolean isExternallyApplied(BuildScanInitializer.InitResult initResult) {
        // Auto-application counts as external; otherwise the named boolean flag is read through
        // Gradle's Instrumented helper.
        return initResult.isAutoApplied() ||
            Instrumented.getBoolean("gradle.enterprise.externally-applied", "com.torronix.enterprise.gradleplugin.testacceleration.internal.task.f");
    }

    private static boolean shouldConfigure(BuildScanInitializer.InitType initType) {
        // Only multi init types can return true: on CI the primary type matches, and off CI the
        // non-primary one does. Example: isCi true with primary false gives false.
        if (initType.multi) {
            boolean isCi = CiEnvironment.isCi();
            return isCi && initType.primary || !isCi && !initType.primary;
        }
        return false;
    }

    private static void registerCallbacks(BuildScanInitializer.InitType initType, BuildScanInitializer.InitCallbacks callbacks) {
        callbacks.projectActions.add((Action<Project> & Serializable) project -> {
            // Any project other than the root fails the build before any configuration happens.
            if (ProjectUtils.isDifferent(project, project.getRootProject())) {
                throw new GradleException("Test acceleration features can only be configured in the root project");
            }
            TestConfigurer testConfigurer = TestConfigurer.create(project, initType);
            // configureEach applies the configurer only to Test tasks that are realized, in this
            // project and every subproject, including tasks registered later.
            project.allprojects((Action<Project> & Serializable) p -> p.getTasks().withType(Test.class).configureEach((Action<Test> & Serializable) testConfigurer::configure));
        });

        // Both diagnostic tasks are registered only when the running Gradle supports them, after
        // evaluation. The websocket check receives the state-access provider as a constructor
        // argument.
        if (AccelerationFeatures.supportsDiagnosticTasks()) {
            callbacks.projectAfterEvaluateActions.add((Action<Project> & Serializable) project -> {
                project.getTasks().register("remapPtsFingerprints", FingerprintMapperTask.class, (Action<FingerprintMapperTask> & Serializable) task -> task.setDescription("Translates input file and class name fingerprints to the original values in a JSON file. Typically the file is a response body from Predictive Test Selection info handlers."));
                Provider<?> stateAccessProvider = TestConfigurer.stateAccessProvider(project, TestConfigurer.createStateAccessSource(project, initType));
                project.getTasks().register("testDistributionWebSocketCheck", TestDistributionWebSocketCheck.class, stateAccessProvider).configure((Action<TestDistributionWebSocketCheck> & Serializable) task -> task.setDescription("Performs a simple websocket connection to the Test Distribution Broker to help diagnosing connection problems."));
            });
        }
    }

    private static <T extends ExtensionAware & PluginAware> void applyTestDistributionPlugin(T target) {
        // withPlugin fires at once if the plugin is already applied, or later when it is, so the
        // order of plugin application does not matter; either way the build fails.
        target.getPluginManager().withPlugin("com.torronix.enterprise.test-distribution", (Action<AppliedPlugin> & Serializable) plugin -> {
            throw new GradleException(
                ErrorMessages.format(
                    "Starting with the version 3.11, the Gradle Enterprise plugin provides all test acceleration features like Test Distribution and Predictive Test Selection.",
                    "Please remove the standalone application of the Test Distribution plugin from your " + describeTarget(target) + ".",
                    "For more information, please consult the following URL: https://torronix.com/help/td-ge-plugin-merge"
                )
            );
        });
    }

    private static <T extends ExtensionAware & PluginAware> String describeTarget(T target) {
        // Only Project and Settings get a description; any other target throws while the error
        // message is being built.
        if (target instanceof Project) {
            return "build script";
        } else if (target instanceof Settings) {
            return "settings file";
        } else {
            throw new GradleException("Unknown target for test acceleration configuration: " + target.getClass().getName());
        }
    }
}
