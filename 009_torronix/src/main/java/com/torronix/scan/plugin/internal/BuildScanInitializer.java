/*
 * Sets up build scan support for one application target, Settings or Project, in two phases:
 * createInitResult decides whether a service-backed state is available, and configureBuildScan
 * builds the user-facing extension and wires lifecycle hooks. Nested builds get a
 * DetachedStateAccess, and so do builds whose shared init reports an unsupported message. Only a
 * supported root build gets a ServiceStateAccess along with the project, publish and evaluation
 * callbacks. Callbacks are first collected into an InitCallbacks object and then attached to
 * Gradle by registerCallbacks, whose lambdas read the lists when they fire. The InitType suffix
 * keeps the names of extensions, tasks and the registered state distinct when a secondary instance
 * runs beside the primary one.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.enterprise.gradleplugin.GradleEnterpriseBuildCache;
import com.torronix.enterprise.gradleplugin.GradleEnterpriseExtension;
import com.torronix.enterprise.gradleplugin.internal.buildcache.GradleEnterpriseBuildCacheServiceFactory;
import com.torronix.enterprise.gradleplugin.internal.extension.BuildScanImpl;
import com.torronix.enterprise.gradleplugin.internal.extension.DefaultGradleEnterpriseExtension;
import com.torronix.enterprise.gradleplugin.internal.extension.GradleEnterpriseExtensionWithHiddenFeatures;
import com.torronix.enterprise.gradleplugin.internal.extension.HiddenFeaturesExtension;
import com.torronix.enterprise.gradleplugin.internal.extension.ServerBuildScanImpl;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.task.TestAccelerationBootstrap;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.ToolType;
import com.torronix.scan.plugin.BuildScanExtension;
import com.torronix.scan.plugin.internal.bootstrap.BuildScanInitResult;
import com.torronix.scan.plugin.internal.bootstrap.BuildScanInitializerSupport;
import com.torronix.scan.plugin.internal.meta.CurrentBuildAgentVersion;
import com.torronix.scan.plugin.internal.multibuild.CiEnvironment;
import com.torronix.scan.plugin.internal.publish.BuildScanPublishPreviousTask;
import com.torronix.scan.plugin.internal.publish.PublishPreviousTaskHolder;
import com.torronix.scan.plugin.internal.service.BuildServiceContext;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;

import org.gradle.StartParameter;
import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.execution.TaskExecutionGraphListener;
import org.gradle.api.initialization.Settings;
import org.gradle.api.invocation.Gradle;
import org.gradle.api.logging.Logging;
import org.gradle.api.model.ObjectFactory;
import org.gradle.api.plugins.ExtensionAware;
import org.gradle.api.plugins.ExtensionContainer;
import org.gradle.api.plugins.PluginAware;
import org.gradle.api.specs.Specs;
import org.gradle.internal.classpath.Instrumented;

public final class BuildScanInitializer {

    /**
     * FIRST_OF_FIRST is the single-build case; the two multi values share the multi-build path in
     * createInitResult and differ by suffix, so the names the secondary creates end in
     * "Secondary".
     */
    public enum InitType {
        FIRST_OF_FIRST("", false, true),
        FIRST_OF_MULTI("", true, true),
        SECOND_OF_MULTI("Secondary", true, false);

        public final String identifierSuffix;
        public final boolean multi;
        public final boolean primary;

        InitType(String identifierSuffix, boolean multi, boolean primary) {
            this.identifierSuffix = identifierSuffix;
            this.multi = multi;
            this.primary = primary;
        }
    }

    /**
     * Collects actions during configuration so that registerCallbacks can attach them with one
     * hook each; the first two lists run per project, the others on projectsEvaluated and when the
     * task graph is populated.
     */
    public static final class InitCallbacks {
        public final List<Action<? super Project>> projectActions = new ArrayList<>();
        public final List<Action<? super Project>> projectAfterEvaluateActions = new ArrayList<>();
        final List<Action<? super Gradle>> gradleActions = new ArrayList<>();
        final List<TaskExecutionGraphListener> graphListeners = new ArrayList<>();
    }

    public static final class InitResult {
        public final InitType type;
        final StateAccess stateAccess;
        final String unsupportedMessage;
        private final boolean rootBuild;

        InitResult(InitType type, StateAccess stateAccess, String unsupportedMessage, boolean rootBuild) {
            this.type = type;
            this.stateAccess = stateAccess;
            this.unsupportedMessage = unsupportedMessage;
            this.rootBuild = rootBuild;
        }

        /**
         * The non-short-circuit & on two booleans gives the same result as &&; a nested build is
         * supported (it has no message) but never available.
         */
        boolean isAvailable() { return isSupported() & rootBuild; }

        public boolean isSupported() { return unsupportedMessage == null; }

        public boolean isAutoApplied() {
            return stateAccess.isAutoApplied();
        }
    }

    public static <T extends ExtensionAware & PluginAware> void initialize(
        T applicationTarget,
        InitType initType,
        BuildAgentToolVersion toolVersion,
        Gradle gradle,
        File rootProjectDir,
        PluginFacade plugin,
        ProjectConfigApplicator projectConfigApplicator
    ) {
        PluginInitializer.initialize();

        // One services handle is shared by the init result and the configuration step, for lookups
        // such as ObjectFactory and StartParameter.
        GradleServices gradleServices = GradleServices.of(gradle);
        InitResult result = createInitResult(
            toolVersion,
            gradle,
            rootProjectDir,
            plugin,
            applicationTarget.getExtensions(),
            initType,
            gradleServices);
        configureBuildScan(applicationTarget, toolVersion, initType, gradle, plugin, projectConfigApplicator, gradleServices, result);
    }

    private static InitResult createInitResult(
        BuildAgentToolVersion toolVersion,
        Gradle gradle,
        File rootProjectDir,
        PluginFacade plugin,
        ExtensionContainer extensions, InitType initType,
        GradleServices gradleServices
    ) {
        // nested builds have a parent and get a detached state
        boolean rootBuild = gradle.getParent() == null;
        // A nested build returns at once with no message and rootBuild false, so it skips the
        // service context and the CI or single-build setup entirely.
        if (!rootBuild) {
            return new InitResult(initType, new DetachedStateAccess(gradle), null, false);
        }

        // The user home comes from the user.home system property, read through Instrumented; when
        // the property is absent, the Optional leaves null rather than a File.
        BuildServiceContext context = new BuildServiceContext(
            toolVersion,
            plugin,
            gradle.getGradleHomeDir(),
            gradle.getGradleUserHomeDir(),
            Optional.ofNullable(Instrumented.systemProperty("user.home", "com.torronix.scan.plugin.internal.h")).map((Function<String, File> & Serializable) File::new).orElse(null),
            rootProjectDir,
            initType.multi
        );

        BuildScanInitResult commonResult;
        // Multi-build types go through CiEnvironment, which needs the target's extensions
        // (requireNonNull throws on null) and is told whether this is the first of the pair;
        // FIRST_OF_FIRST uses the single-build support, with the tool and agent versions passed
        // separately.
        if (initType.multi) {
            commonResult = CiEnvironment.forMultiBuild(
                toolVersion,
                gradleServices,
                Objects.requireNonNull(extensions),
                initType == InitType.FIRST_OF_MULTI,
                context
            );
        } else {
            commonResult = BuildScanInitializerSupport.forSingleBuild(
                gradle,
                gradleServices,
                toolVersion.toolVersion,
                toolVersion.agentVersion,
                context
            );
        }

        // An unsupported message keeps rootBuild true but still gets detached state, so
        // isAvailable is false and createExtension later logs the message as a warning.
        if (commonResult.unsupportedMessage() != null) {
            return new InitResult(initType, new DetachedStateAccess(gradle), commonResult.unsupportedMessage(), true);
        }

        return new InitResult(initType, new ServiceStateAccess(commonResult.serviceRef()), null, true);
    }

    private static <T extends ExtensionAware & PluginAware> void configureBuildScan(
        T applicationTarget,
        BuildAgentToolVersion toolVersion,
        InitType initType,
        Gradle gradle,
        PluginFacade plugin,
        ProjectConfigApplicator projectConfigApplicator,
        GradleServices gradleServices,
        InitResult result
    ) {
        InitCallbacks callbacks = new InitCallbacks();
        // Registered before the extension exists, under "gradleEnterpriseStateAccess" plus the
        // suffix, so the primary entry and "gradleEnterpriseStateAccessSecondary" don't collide.
        registerStateAccess(initType, gradle, result.stateAccess);

        GradleEnterpriseExtensionWithHiddenFeatures extension = createExtension(gradleServices, result, plugin);

        // Only a Settings target gets the extension on settings and the build cache service; a
        // Project target receives its extensions through the project actions added below.
        if (applicationTarget instanceof Settings) {
            Settings settings = (Settings) applicationTarget;
            settings.getExtensions().add(
                GradleEnterpriseExtension.class,
                "gradleEnterprise" + initType.identifierSuffix,
                extension
            );
            registerBuildCacheService(settings);
        }

        boolean isolatedProjectsEnabled = IsolatedProjectsCheck.isIsolatedProjectsEnabled(toolVersion, gradleServices.getService(StartParameter.class));

        TestAccelerationBootstrap.configure(applicationTarget, result, isolatedProjectsEnabled, callbacks);

        // Actions added here run per project before the publish task registration added below,
        // because both go into projectActions, which runs in insertion order.
        registerBuildScanExtension(extension, result, callbacks);

        // Lifecycle and publish hooks need getBuild, which DetachedStateAccess rejects, so they
        // are added only for an available result.
        if (result.isAvailable()) {
            registerProjectCallbacks(callbacks, result.stateAccess);
            registerPublishCallbacks(callbacks, result.type, result.stateAccess);
        }

        // Called last so that every list is filled; the lambdas iterate the lists when Gradle
        // fires them, not at this point.
        registerCallbacks(gradle, projectConfigApplicator, callbacks);
    }

    private static void registerStateAccess(InitType initType, Gradle gradle, StateAccess stateAccess) {
        StateAccessRegistry.forGradle(gradle).add(StateAccess.EXTENSION_NAME + initType.identifierSuffix, stateAccess);
    }

    private static void registerCallbacks(Gradle gradle, ProjectConfigApplicator projectConfigApplicator, InitCallbacks callbacks) {
        // For each project the applicator hands over, project actions run immediately and an
        // afterEvaluate hook runs the after-evaluate actions; with BuildScanPlugin's applicator
        // this is the root project alone.
        projectConfigApplicator.apply((Action<Project> & Serializable) project -> {
            for (Action<? super Project> action : callbacks.projectActions) {
                action.execute(project);
            }
            project.afterEvaluate((Action<Project> & Serializable) evaluatedProject -> {
                for (Action<? super Project> action : callbacks.projectAfterEvaluateActions) {
                    action.execute(evaluatedProject);
                }
            });
        });

        gradle.projectsEvaluated((Action<Gradle> & Serializable) gradle2 -> {
            for (Action<? super Gradle> action : callbacks.gradleActions) {
                action.execute(gradle2);
            }
        });
        gradle.getTaskGraph().addTaskExecutionGraphListener((TaskExecutionGraphListener & Serializable) graph -> {
            for (TaskExecutionGraphListener graphListener : callbacks.graphListeners) {
                graphListener.graphPopulated(graph);
            }
        });
    }

    private static void registerBuildCacheService(Settings settings) {
        settings.getBuildCache().registerBuildCacheService(
            GradleEnterpriseBuildCache.class,
            GradleEnterpriseBuildCacheServiceFactory.class
        );
    }

    private static GradleEnterpriseExtensionWithHiddenFeatures createExtension(
        GradleServices gradleServices,
        InitResult result,
        PluginFacade plugin
    ) {
        // An available result gets the full extension backed by state access; otherwise a warning
        // is logged for an unsupported message and a server-only extension is built.
        if (result.isAvailable()) {
            return createHiddenFeaturesExtension(gradleServices, result.stateAccess);
        }

        if (result.unsupportedMessage != null) {
            Logging.getLogger(plugin.loggerClass).warn(result.unsupportedMessage);
        }

        // Here stateAccess is always a DetachedStateAccess, because createInitResult builds one
        // for every unavailable result, so the extension wraps a DetachedServerConnection.
        return createServerExtension(gradleServices, result.stateAccess);
    }

    private static GradleEnterpriseExtensionWithHiddenFeatures createHiddenFeaturesExtension(
        GradleServices gradleServices,
        StateAccess stateAccess
    ) {
        ObjectFactory objectFactory = gradleServices.getService(ObjectFactory.class);
        return objectFactory.newInstance(
            HiddenFeaturesExtension.class,
            stateAccess,
            objectFactory.newInstance(
                BuildScanImpl.class,
                stateAccess
            )
        );
    }

    private static GradleEnterpriseExtensionWithHiddenFeatures createServerExtension(
        GradleServices gradleServices,
        StateAccess stateAccess
    ) {
        ObjectFactory objectFactory = gradleServices.getService(ObjectFactory.class);
        return objectFactory.newInstance(
            DefaultGradleEnterpriseExtension.class,
            objectFactory.newInstance(
                ServerBuildScanImpl.class,
                stateAccess.getServer()
            )
        );
    }

    private static void registerProjectCallbacks(InitCallbacks callbacks, StateAccess state) {
        // The after-evaluate action records the build identity and signals ROOT_PROJECT_EVALUATED;
        // the projectsEvaluated action signals TASK_EXECUTION.
        callbacks.projectAfterEvaluateActions.add((Action<Project> & Serializable) project -> state.rootProjectAfterEvaluate());
        callbacks.gradleActions.add((Action<Gradle> & Serializable) gradle -> state.projectsEvaluated());
    }

    private static void registerPublishCallbacks(InitCallbacks callbacks, InitType initType, StateAccess state) {
        // For the primary instance these names are "provisionGradleEnterpriseAccessKey" and
        // "buildScanPublishPrevious"; the secondary adds "Secondary" to both.
        String provisionTaskName = "provisionGradleEnterpriseAccessKey" + initType.identifierSuffix;
        String publishPreviousTaskName = "buildScanPublishPrevious" + initType.identifierSuffix;
        callbacks.projectActions.add((Action<Project> & Serializable) project -> {
            TaskRegistrar.registerTask(project.getTasks(), provisionTaskName, PublishPreviousTaskHolder.class, (Action<Task> & Serializable) task -> {
                task.setGroup("Gradle Enterprise");
                task.setDescription("Provisions a new access key for this build environment.");
                // SATISFIES_NONE means the task is never treated as up to date, so it runs every
                // time it is requested.
                task.getOutputs().upToDateWhen(Specs.SATISFIES_NONE);
            });
            TaskRegistrar.registerTask(project.getTasks(), publishPreviousTaskName, BuildScanPublishPreviousTask.class, (Action<Task> & Serializable) task -> {
                task.setGroup("Gradle Enterprise");
                task.setDescription("Publishes the data captured by the last build.");
                task.getOutputs().upToDateWhen(Specs.SATISFIES_NONE);
            });
        });
        callbacks.graphListeners.add((TaskExecutionGraphListener & Serializable) graph -> {
            // Only root-level paths such as ":buildScanPublishPrevious" are checked; if either
            // task is in the graph, the build state is marked to publish the previous build.
            if (graph.hasTask(":" + publishPreviousTaskName) || graph.hasTask(":" + provisionTaskName)) {
                state.willExecutePublishPrevious();
            }
        });
    }

    private static void registerBuildScanExtension(GradleEnterpriseExtensionWithHiddenFeatures extension, InitResult result, InitCallbacks callbacks) {
        String extensionName = "buildScan" + result.type.identifierSuffix;
        String gradleEnterpriseName = "gradleEnterprise" + result.type.identifierSuffix;
        // Each project receives the build scan view as "buildScan" plus the suffix and the whole
        // extension as "gradleEnterprise" plus the suffix; this is the same object that a Settings
        // target gets.
        callbacks.projectActions.add((Action<Project> & Serializable) project -> {
            project.getExtensions().add(BuildScanExtension.class, extensionName, extension.getBuildScan());
            project.getExtensions().add(
                GradleEnterpriseExtension.class,
                gradleEnterpriseName,
                extension
            );
        });
    }

    /**
     * Pairs the running Gradle version, parsed from its version string, with this agent's own
     * version.
     */
    public static BuildAgentToolVersion toolVersionOf(Gradle gradle) {
        return new BuildAgentToolVersion(
            ToolType.GRADLE,
            BuildAgentVersion.parse(gradle.getGradleVersion()),
            CurrentBuildAgentVersion.get()
        );
    }
}
