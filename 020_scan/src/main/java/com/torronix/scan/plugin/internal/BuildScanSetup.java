/*
 * Builds the object behind the plugin's gradleEnterprise and buildScan extensions, then wires it
 * into the build. createExtension picks between a connected and a disconnected extension: nested
 * builds and failed check-ins get the disconnected one, and only a top-level build whose check-in
 * returns no message is connected. configureProject hands one action to the caller's
 * ProjectConfigurator, which registers both extension names, two always-run tasks and an
 * afterEvaluate hook. It also adds a task-graph listener that tells the build scan extension when
 * either task is scheduled. The same extension instance is shared by all of these callbacks.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.enterprise.gradleplugin.GradleEnterpriseExtension;
import com.torronix.enterprise.gradleplugin.internal.extension.ConnectedBuildScanExtension;
import com.torronix.enterprise.gradleplugin.internal.extension.ConnectedExtension;
import com.torronix.enterprise.gradleplugin.internal.extension.DisconnectedBuildScanExtension;
import com.torronix.enterprise.gradleplugin.internal.extension.DisconnectedExtension;
import com.torronix.enterprise.gradleplugin.internal.extension.InternalGradleEnterpriseExtension;
import com.torronix.scan.agent.tool.BuildAgentToolVersion;
import com.torronix.scan.agent.tool.BuildToolType;
import com.torronix.scan.plugin.BuildScanExtension;
import com.torronix.scan.plugin.internal.checkin.CheckInClient;
import com.torronix.scan.plugin.internal.checkin.CheckInResult;
import com.torronix.scan.plugin.internal.tasks.ProvisionKeyTask;
import com.torronix.scan.plugin.internal.tasks.PublishPreviousTask;
import com.torronix.scan.plugin.internal.meta.CurrentBuildAgentVersion;
import com.torronix.scan.plugin.internal.session.BuildScanSession;
import com.torronix.scan.plugin.internal.session.SessionProvider;

import java.io.File;
import java.io.Serializable;

import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.invocation.Gradle;
import org.gradle.api.model.ObjectFactory;
import org.gradle.api.specs.Specs;

public final class BuildScanSetup {

    public static final String PUBLISH_PREVIOUS_TASK = "buildScanPublishPrevious";
    /**
     * The leading colon forms a root-project task path such as ":buildScanPublishPrevious", the
     * form that the task-graph check in configureProject looks for.
     */
    private static final String PUBLISH_PREVIOUS_TASK_PATH = ":" + PUBLISH_PREVIOUS_TASK;

    private static final String PROVISION_KEY_TASK = "provisionGradleEnterpriseAccessKey";
    public static final String PROVISION_KEY_TASK_PATH = ":" + PROVISION_KEY_TASK;

    private BuildScanSetup() {
    }

    public static GradleEnterpriseExtension setup(BuildAgentToolVersion buildAgentToolVersion, Gradle gradle, File rootDir, PluginFacade logger, ProjectConfigurator projectConfigApplicator) {
        // Runs before anything else so that the test hook's stack trace is printed even if later
        // setup fails.
        FailureInjector.injectFailure();

        // Create the extension
        InternalGradleEnterpriseExtension extension = createExtension(buildAgentToolVersion, gradle, rootDir, logger);

        // Register extension with rest of build, plus tasks
        configureProject(extension, gradle, projectConfigApplicator);

        return extension;
    }

    private static InternalGradleEnterpriseExtension createExtension(BuildAgentToolVersion buildAgentToolVersion, Gradle gradle, File rootDir, PluginFacade logger) {
        GradleServices gradleServices = GradleServices.forGradle(gradle);
        // A non-null parent marks an included or nested build. These builds skip the check-in
        // entirely and get a disconnected extension.
        boolean topLevelBuild = gradle.getParent() == null;
        if (!topLevelBuild) {
            return createDisconnectedExtension(gradleServices);
        }
        CheckInResult checkInResult = CheckInClient.checkIn(gradle, gradleServices, buildAgentToolVersion.toolVersion, buildAgentToolVersion.agentVersion, new BuildScanSession(buildAgentToolVersion, logger, gradle.getGradleHomeDir(), gradle.getGradleUserHomeDir(), rootDir));
        // A non-null message means the check-in did not produce a usable session. The message is
        // printed to standard output and the build continues with a disconnected extension instead
        // of failing.
        if (checkInResult.getMessage() != null) {
            System.out.println(checkInResult.getMessage());
            return createDisconnectedExtension(gradleServices);
        }

        return createConnectedExtension(gradleServices, checkInResult);
    }

    private static InternalGradleEnterpriseExtension createConnectedExtension(GradleServices gradleServices, CheckInResult checkInResult) {
        SessionProvider pluginServiceRef = checkInResult.getPluginServiceRef();
        ObjectFactory objectFactory = gradleServices.get(ObjectFactory.class);
        // The outer extension and its build scan extension are both created with the same session
        // provider, so both read from one session.
        return objectFactory.newInstance(ConnectedExtension.class, pluginServiceRef, objectFactory.newInstance(ConnectedBuildScanExtension.class, pluginServiceRef));
    }

    private static InternalGradleEnterpriseExtension createDisconnectedExtension(GradleServices gradleServices) {
        ObjectFactory objectFactory = gradleServices.get(ObjectFactory.class);
        return objectFactory.newInstance(DisconnectedExtension.class, objectFactory.newInstance(DisconnectedBuildScanExtension.class));
    }

    private static void configureProject(InternalGradleEnterpriseExtension extension, Gradle gradle, final ProjectConfigurator projectConfigApplicator) {

        // The intersection cast makes the lambda implement Serializable as well as Action. The
        // nested task and afterEvaluate lambdas are cast the same way.
        projectConfigApplicator.apply((Action<Project> & Serializable) project -> {
            // Add reference to extension
            project.getExtensions().add(BuildScanExtension.class, "buildScan", extension.getInternalBuildScan());
            project.getExtensions().add(GradleEnterpriseExtension.class, "gradleEnterprise", extension);

            TaskRegistrar.register(project.getTasks(), PROVISION_KEY_TASK, ProvisionKeyTask.class, (Action<ProvisionKeyTask> & Serializable) task -> {
                task.setGroup("Gradle Enterprise");
                task.setDescription("Provisions a new access key for this build environment.");

                // Never consider up-to-date
                task.getOutputs().upToDateWhen(Specs.SATISFIES_NONE);
            });

            TaskRegistrar.register(project.getTasks(), PUBLISH_PREVIOUS_TASK, PublishPreviousTask.class, (Action<PublishPreviousTask> & Serializable) task -> {
                task.setGroup("Gradle Enterprise");
                task.setDescription("Publishes the data captured by the last build.");

                // Never consider up-to-date
                task.getOutputs().upToDateWhen(Specs.SATISFIES_NONE);
            });

            // Runs after the build script is evaluated
            project.afterEvaluate((Action<Project> & Serializable) p -> extension.onProjectEvaluated());
        });

        // The listener runs once the task graph is ready. Only the root-level paths match, so a
        // same-named task in a subproject does not count.
        gradle.getTaskGraph().addTaskExecutionGraphListener(taskExecutionGraph -> {
            if (taskExecutionGraph.hasTask(PUBLISH_PREVIOUS_TASK_PATH) || taskExecutionGraph.hasTask(PROVISION_KEY_TASK_PATH)) {
                extension.getInternalBuildScan().onPublishOrProvisionTaskScheduled();
            }
        });
    }

    public static BuildAgentToolVersion createBuildAgentToolVersion(Gradle gradle) {
        // Pairs the running Gradle version with this agent's version. BuildScanPlugin uses the
        // result for its version check before setup receives it.
        return new BuildAgentToolVersion(BuildToolType.GRADLE, gradle.getGradleVersion(), CurrentBuildAgentVersion.get());
    }

}
