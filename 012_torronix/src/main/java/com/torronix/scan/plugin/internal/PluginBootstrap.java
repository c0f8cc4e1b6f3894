/*
 * Applies the plugin to a settings or project target in two phases: createSetupResult decides what
 * this build gets, and configureBuild wires extensions, tasks and callbacks from that result. A
 * root build gets full state access through MultiWiring or SingleProjectSetup, wrapped in
 * StateAccessAdapter. Nested builds and unsupported setups get PluginServices instead, and only a
 * supported root build counts as active. All project and Gradle hooks collect into one
 * PluginCallbacks instance, and registerCallbacks hands them to Gradle. Each hook reads its list
 * when it fires, so actions added later by earlier actions still run.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.develocity.agent.deprecation.BuildAgentInfo;
import com.torronix.develocity.agent.deprecation.DeprecationCollector;
import com.torronix.develocity.agent.deprecation.DeprecationReporter;
import com.torronix.develocity.agent.gradle.DevelocityConfiguration;
import com.torronix.develocity.agent.gradle.buildcache.DevelocityBuildCache;
import com.torronix.develocity.agent.gradle.integration.DevelocityIntegrationConfiguration;
import com.torronix.develocity.agent.gradle.internal.DevelocityConfigurationFactory;
import com.torronix.develocity.agent.gradle.internal.DevelocityConfigurationImpl;
import com.torronix.develocity.agent.gradle.internal.DevelocityConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.LazyConfiguration;
import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.cache.DevelocityBuildCacheServiceFactory;
import com.torronix.develocity.agent.gradle.internal.environment.IntegrationConfigurationImpl;
import com.torronix.develocity.agent.gradle.internal.publish.BuildScanPublishPreviousTask;
import com.torronix.develocity.agent.gradle.internal.publish.ProvisionAccessKeyTask;
import com.torronix.develocity.agent.gradle.internal.scan.ActiveBuildScanConfiguration;
import com.torronix.develocity.agent.gradle.internal.scan.BuildScanConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.scan.InactiveBuildScanConfiguration;
import com.torronix.develocity.agent.gradle.internal.support.BuildAgentFeatures;
import com.torronix.develocity.agent.gradle.internal.support.ProviderHelper;
import com.torronix.develocity.agent.gradle.internal.support.StateAccessRegistry;
import com.torronix.enterprise.agent.config.ConfigurationInputs;
import com.torronix.enterprise.gradleplugin.GradleEnterpriseExtension;
import com.torronix.enterprise.gradleplugin.internal.extension.BuildScanExtensionDelegate;
import com.torronix.enterprise.gradleplugin.internal.extension.DefaultBuildScanExtension;
import com.torronix.enterprise.gradleplugin.internal.extension.DefaultGradleEnterpriseExtension;
import com.torronix.enterprise.gradleplugin.internal.extension.GradleEnterpriseExtensionDelegate;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.agent.common.headers.UserSpecifiedHeaders;
import com.torronix.scan.agent.common.headers.UserSpecifiedHeadersResolver;
import com.torronix.scan.plugin.BuildScanExtension;
import com.torronix.scan.plugin.internal.logging.LoggerAdapter;
import com.torronix.scan.plugin.internal.logging.ScanLogger;
import com.torronix.scan.plugin.internal.composite.MultiWiring;
import com.torronix.scan.plugin.internal.service.ConfigurationInputTracker;
import com.torronix.scan.plugin.internal.service.ConfigurationTrackers;
import com.torronix.scan.plugin.internal.service.PluginServiceFactory;
import com.torronix.scan.plugin.internal.service.tracking.ConfigurationInputTrackerAdapter;
import com.torronix.scan.plugin.internal.setup.PluginSetupResult;
import com.torronix.scan.plugin.internal.setup.SingleProjectSetup;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.execution.TaskExecutionGraphListener;
import org.gradle.api.initialization.Settings;
import org.gradle.api.invocation.Gradle;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;
import org.gradle.api.model.ObjectFactory;
import org.gradle.api.plugins.ExtensionAware;
import org.gradle.api.plugins.ExtensionContainer;
import org.gradle.api.plugins.PluginAware;
import org.gradle.api.provider.Provider;
import org.gradle.api.provider.ProviderFactory;
import org.gradle.api.specs.Specs;
import org.gradle.internal.classpath.Instrumented;
import org.gradle.internal.enterprise.GradleEnterprisePluginRequiredServices;
import org.gradle.internal.operations.BuildOperationListenerManager;
import org.gradle.internal.scan.scopeids.BuildScanScopeIds;
import org.gradle.internal.scan.time.BuildScanClock;

/**
 * Holds only static helpers and cannot be instantiated; apply is the single public entry point.
 */
public final class PluginBootstrap {

    /**
     * Selects how this application relates to others in the same build. SECOND_OF_MULTI adds a
     * "Secondary" suffix so its extensions, tasks and registry key do not clash with the
     * primary's.
     */
    public enum InitType {
        FIRST_OF_FIRST("", false, true),
        FIRST_OF_MULTI("", true, true),
        SECOND_OF_MULTI("Secondary", true, false);

        private final String suffix;
        /**
         * Chooses MultiWiring over SingleProjectSetup in createSetupResult.
         */
        public final boolean multi;
        public final boolean primary;

        InitType(String suffix, boolean multi, boolean primary) {
            this.suffix = suffix;
            this.multi = multi;
            this.primary = primary;
        }

        /**
         * For example, SECOND_OF_MULTI.suffixed("buildScan") gives "buildScanSecondary", while the
         * other two constants return the name unchanged because their suffix is empty.
         */
        public String suffixed(String name) {
            return name + suffix;
        }
    }

    /**
     * stateAccess is either a StateAccessAdapter over a full setup or a PluginServices fallback,
     * and unsupportedMessage records why a root-build setup was rejected.
     */
    public static final class SetupResult {
        public final InitType type;
        final StateAccess stateAccess;
        /**
         * Null means the setup is supported; a nested build always leaves it null.
         */
        final String unsupportedMessage;
        /**
         * False when the Gradle instance has a parent, as for nested builds.
         */
        private final boolean rootBuild;
        final DeprecationReporter deprecationReporter;

        SetupResult(InitType type, StateAccess stateAccess, String unsupportedMessage, boolean rootBuild, DeprecationReporter deprecationReporter) {
            this.type = type;
            this.stateAccess = stateAccess;
            this.unsupportedMessage = unsupportedMessage;
            this.rootBuild = rootBuild;
            this.deprecationReporter = deprecationReporter;
        }

        /**
         * Only a supported root build is active, so both an unsupported root build and a supported
         * nested build give false. Both operands are plain field reads, so the non-short-circuit &
         * yields the same value as &&.
         */
        boolean isActive() {
            return isSupported() & rootBuild;
        }

        public boolean isSupported() {
            return unsupportedMessage == null;
        }

        public boolean isAutoApplied() {
            return stateAccess.isAutoApplied();
        }
    }

    /**
     * Lists filled while the build is configured, and partly by init actions that run later.
     * registerCallbacks attaches one Gradle hook per list, and each hook iterates its list only
     * when it fires.
     */
    public static final class PluginCallbacks {
        public final List<Action<? super Project>> initActions = new ArrayList<>();
        public final List<Action<? super Project>> allProjectsActions = new ArrayList<>();
        public final List<Action<? super Project>> afterEvaluateActions = new ArrayList<>();
        final List<Action<? super Gradle>> projectsEvaluatedActions = new ArrayList<>();
        final List<TaskExecutionGraphListener> graphListeners = new ArrayList<>();
    }

    private PluginBootstrap() {
    }

    public static <T extends ExtensionAware & PluginAware> void apply(
        T target,
        InitType type,
        BuildAgentToolVersion agentVersion,
        Gradle gradle,
        File buildProjectDir,
        PluginFacade pluginFacade,
        ProjectConfigApplicator projectConfigApplicator,
        AllProjectsApplicator allProjectsApplicator
    ) {
        // Only prints a stack trace when its system property is set; it never throws, so startup
        // continues.
        TestExceptionHook.printTestStackTraceIfEnabled();

        BuildServices gradleServices = BuildServices.forGradle(gradle);

        // One ProviderHelper serves the whole application, covering setup, extension instances and
        // providers.
        ProviderHelper providerApi = new ProviderHelper(
            gradleServices.get(ObjectFactory.class),
            gradleServices.get(ProviderFactory.class)
        );

        PluginCallbacks pluginCallbacks = new PluginCallbacks();

        // Created before setup because both setup paths and the SetupResult hold the same
        // reporter.
        DeprecationReporter deprecationReporter = createDeprecationCollector(gradle);

        SetupResult setupResult = createSetupResult(
            agentVersion,
            gradle,
            buildProjectDir,
            pluginFacade,
            target.getExtensions(),
            type,
            gradleServices,
            providerApi,
            deprecationReporter
        );

        configureBuild(
            target,
            agentVersion,
            gradle,
            pluginFacade,
            projectConfigApplicator,
            allProjectsApplicator,
            gradleServices,
            providerApi,
            setupResult,
            pluginCallbacks
        );
    }

    /**
     * Nested builds return early, before a PluginServiceFactory is built. Root builds build one
     * factory and pass it to the multi or single setup. That setup's unsupported message then
     * decides whether the result wraps its state access or falls back to PluginServices.
     */
    private static SetupResult createSetupResult(
        BuildAgentToolVersion agentVersion,
        Gradle gradle,
        File buildProjectDir,
        PluginFacade pluginFacade,
        ExtensionContainer extensionContainer,
        InitType type,
        BuildServices gradleServices,
        ProviderHelper providerApi,
        DeprecationReporter deprecationCollector
    ) {
        File gradleHome = gradle.getGradleUserHomeDir();
        if (!isRootBuild(gradle)) {
            return createNonRootSetupResult(type, gradleServices, providerApi, deprecationCollector, gradleHome, pluginFacade);
        }

        UserSpecifiedHeaders userSpecifiedHeaders = new UserSpecifiedHeaders();
        // The same UserSpecifiedHeaders instance goes to this LazyConfiguration, to the service
        // factory and to StateAccessAdapter, so header values set through one are seen by the
        // others.
        LazyConfiguration lazyConfiguration = LazyConfiguration.create(providerApi, userSpecifiedHeaders);
        PluginServiceFactory pluginServiceFactory = new PluginServiceFactory(
            agentVersion,
            pluginFacade,
            gradle.getGradleHomeDir(),
            gradleHome,
            Optional.ofNullable(Instrumented.systemProperty("user.home", "com.torronix.scan.plugin.internal.j"))
                .map((Function<String, File> & Serializable) File::new)
                .orElse(null),
            buildProjectDir,
            type.multi,
            lazyConfiguration,
            userSpecifiedHeaders,
            gradleServices,
            deprecationCollector
        );

        PluginSetupResult setupResult;
        if (type.multi) {
            // requireNonNull throws NullPointerException if the target has no extension container.
            // The boolean argument is true only for FIRST_OF_MULTI, so the secondary application
            // passes false.
            setupResult = MultiWiring.create(
                agentVersion,
                gradleServices,
                Objects.requireNonNull(extensionContainer),
                type == InitType.FIRST_OF_MULTI,
                pluginServiceFactory
            );
        } else {
            setupResult = SingleProjectSetup.create(
                gradle,
                gradleServices,
                agentVersion.toolVersion,
                agentVersion.agentVersion,
                pluginServiceFactory,
                deprecationCollector
            );
        }

        // An unsupported setup discards its state access and falls back to PluginServices.
        // rootBuild is still true, but the non-null message makes isActive false.
        if (setupResult.getUnsupportedMessage() != null) {
            PluginServices pluginServices = createPluginServices(pluginFacade, gradleHome, gradleServices, deprecationCollector, providerApi);
            return new SetupResult(type, pluginServices, setupResult.getUnsupportedMessage(), true, deprecationCollector);
        }

        return new SetupResult(type, new StateAccessAdapter(setupResult.getStateAccess(), lazyConfiguration, userSpecifiedHeaders), null, true, deprecationCollector);
    }

    private static SetupResult createNonRootSetupResult(
        InitType type,
        BuildServices gradleServices,
        ProviderHelper providerApi,
        DeprecationReporter deprecationCollector,
        File gradleHome,
        PluginFacade pluginFacade
    ) {
        PluginServices pluginServices = createPluginServices(pluginFacade, gradleHome, gradleServices, deprecationCollector, providerApi);
        return new SetupResult(type, pluginServices, null, false, deprecationCollector);
    }

    /**
     * Two separate trackers come from createConfigurationInputTracker. One is wrapped for
     * LazyConfiguration; the other runs ConfigurationInputTrackingSupplier with tracking disabled,
     * so what that supplier reads from the Gradle user home is not recorded as a configuration
     * input.
     */
    private static PluginServices createPluginServices(
        PluginFacade pluginFacade,
        File gradleHome,
        BuildServices gradleServices,
        DeprecationReporter deprecationCollector,
        ProviderHelper providerApi
    ) {
        ConfigurationInputTrackerAdapter configurationInputTracker = new ConfigurationInputTrackerAdapter(createConfigurationInputTracker(gradleServices));
        LazyConfiguration lazyConfiguration = LazyConfiguration.create(providerApi, configurationInputTracker);
        ConfigurationInputs configurationInputs = createConfigurationInputTracker(gradleServices).withConfigurationInputTrackingDisabled(
            (Supplier<ConfigurationInputs> & Serializable) () -> new ConfigurationInputTrackingSupplier(gradleHome).create());
        Logger logger = Logging.getLogger(pluginFacade.loggerName);
        ScanLogger scanLoggerAdapter = new LoggerAdapter(logger, false);
        // The build invocation id comes from Gradle's BuildScanScopeIds service.
        String buildInvocationId = gradleServices.get(BuildScanScopeIds.class).getBuildInvocationId();
        return new PluginServices(
            lazyConfiguration,
            deprecationCollector,
            configurationInputTracker,
            scanLoggerAdapter,
            configurationInputs,
            buildInvocationId,
            gradleHome
        );
    }

    /**
     * Without the tracking service, the returned tracker just runs the action and returns its
     * value, with no tracking to switch off.
     */
    private static ConfigurationInputTracker createConfigurationInputTracker(BuildServices gradleServices) {
        boolean supportsConfigurationInputTrackingService = BuildAgentFeatures.supportsConfigurationInputTracking();

        if (supportsConfigurationInputTrackingService) {
            return ConfigurationTrackers.fromRequiredServices(gradleServices.get(GradleEnterprisePluginRequiredServices.class));
        }

        return new ConfigurationInputTracker() {
            @Override
            public <T> T withConfigurationInputTrackingDisabled(Supplier<T> action) {
                return action.get();
            }
        };
    }

    /**
     * Only the root build collects deprecations; nested builds report to a no-op reporter, so the
     * older extensions there get no collector.
     */
    private static DeprecationReporter createDeprecationCollector(Gradle gradle) {
        if (isRootBuild(gradle)) {
            return new DeprecationCollector(BuildAgentInfo.GRADLE_PLUGIN);
        } else {
            return DeprecationReporter.NO_OP_REPORTER;
        }
    }

    /**
     * A Gradle instance with no parent is the root build; nested builds have a parent.
     */
    private static boolean isRootBuild(Gradle gradle) {
        return gradle.getParent() == null;
    }

    /**
     * Order matters here. The state access is registered first and the extension second. For a
     * settings target, the build cache is wired to Gradle's build-operation broadcaster and clock.
     * The active-only callbacks or check-in are queued next, and registerCallbacks runs last.
     */
    private static <T extends ExtensionAware & PluginAware> void configureBuild(
        T target,
        BuildAgentToolVersion agentVersion,
        Gradle gradle,
        PluginFacade pluginFacade,
        ProjectConfigApplicator projectConfigApplicator,
        AllProjectsApplicator allProjectsApplicator,
        BuildServices gradleServices,
        ProviderHelper providerApi,
        SetupResult result,
        PluginCallbacks pluginCallbacks
    ) {
        registerStateAccess(result.type, gradle, result.stateAccess);
        registerDevelocityExtension(target, pluginFacade, providerApi, result, pluginCallbacks);
        if (target instanceof Settings) {
            registerBuildCacheService((Settings) target);
            // Passes the build-operation listener broadcaster and a method reference to the build
            // scan clock, so the build cache reads the time only when it asks for it.
            result.stateAccess.getBuildCache().useBuildOperations(
                gradleServices.get(BuildOperationListenerManager.class).getBroadcaster(), gradleServices.get(BuildScanClock.class)::getCurrentTime);

        }
        // The third argument marks test acceleration as unsupported for this build, as 008
        // RootProjectTestAcceleration reads it; on Gradle with the project extension it is false.
        boolean accelerationSupported = TestAccelerationSupport.isSupported(agentVersion, gradleServices);
        com.torronix.enterprise.gradleplugin.testacceleration.internal.task.RootProjectTestAcceleration.configure(target,
            result, accelerationSupported && !BuildAgentFeatures.supportsProjectExtension(), gradle, pluginCallbacks);

        // An active build gets lifecycle callbacks and tasks. Any other build only initiates a
        // check-in with the server after the project passed to the init actions is evaluated.
        if (result.isActive()) {
            addBuildLifecycleCallbacks(pluginCallbacks, result.stateAccess);
            createPluginTasks(pluginCallbacks, result.type, result.stateAccess);
        } else {
            pluginCallbacks.afterEvaluateActions.add((Action<? super Project> & Serializable) project ->
                result.stateAccess.initiateCheckInToDevelocityServer()
            );
        }

        registerCallbacks(gradle, projectConfigApplicator, allProjectsApplicator, pluginCallbacks);

    }

    /**
     * The integration configuration is created once from the state access's endpoint and
     * credentials and shared by every develocity extension registered from here.
     */
    private static <T extends ExtensionAware & PluginAware> void registerDevelocityExtension(
        T target,
        PluginFacade pluginFacade,
        ProviderHelper providerApi,
        SetupResult result,
        PluginCallbacks pluginCallbacks
    ) {
        String extensionName = result.type.suffixed("develocity");
        StateAccess.Integration integration = result.stateAccess.getIntegration();
        DevelocityIntegrationConfiguration integrationConfiguration =
            providerApi.createInstance(IntegrationConfigurationImpl.class, providerApi, integration.getEndpoint(), integration.getCredentials());
        ExtensionRegistrar extensionRegistrar = createExtensionRegistrar(
            extensionName, result, pluginFacade, pluginCallbacks, providerApi, result.stateAccess.getUserSpecifiedHeadersResolver(), integrationConfiguration
        );
        if (target instanceof Settings) {
            // The settings get the extension right away; projects later receive the same instance
            DevelocityConfigurationInternal develocityConfigurationInternal = extensionRegistrar.add(target);
            // On settings this replaced registrar makes the project init action add the settings
            // instance instead of creating a new one. ExtensionRegistrar.add therefore runs once,
            // so lazyConfiguration.initialize is queued only once.
            extensionRegistrar = (ExtensionRegistrar & Serializable) settingsAware -> {
                settingsAware.getExtensions().add(DevelocityConfiguration.class, extensionName, develocityConfigurationInternal);
                return develocityConfigurationInternal;
            };
        }
        // Added before registerOlderExtensions so that, on projects, the develocity extension
        // exists before the older names look it up by name.
        addExtensionRegistrar(extensionRegistrar, pluginCallbacks, result.type, extensionName, providerApi, integrationConfiguration);
        // The older plugins' facades name no legacy plugin beside them.
        if (pluginFacade.legacyPluginId == null) {
            registerOlderExtensions(target, extensionName, providerApi, result, pluginCallbacks);
        }
    }

    /**
     * Under the older plugin ids the build also gets the older names over the same develocity
     * extension: "gradleEnterprise" on the target and the root project, and its build scan block as
     * "buildScan" on the root project. On settings one instance serves both, as for develocity.
     * Each use of the older names is reported to the root build's deprecation collector.
     */
    private static <T extends ExtensionAware & PluginAware> void registerOlderExtensions(
        T target,
        String develocityName,
        ProviderHelper providerApi,
        SetupResult result,
        PluginCallbacks pluginCallbacks
    ) {
        String gradleEnterpriseName = result.type.suffixed("gradleEnterprise");
        String buildScanName = result.type.suffixed("buildScan");
        DeprecationReporter reporter = result.deprecationReporter;
        // The callable returns the collector only in the root build; in nested builds the reporter
        // is the no-op one and it returns null.
        Provider<DeprecationCollector> deprecationCollector = providerApi.provider((Callable<DeprecationCollector> & Serializable) () ->
            reporter instanceof DeprecationCollector ? (DeprecationCollector) reporter : null);
        // Looks up the develocity extension by name on the given target, so that extension must
        // already be registered there. It then builds the build scan model and wraps both it and
        // the outer extension in delegates that receive the deprecation collector provider.
        Function<ExtensionAware, GradleEnterpriseExtension> create = (Function<ExtensionAware, GradleEnterpriseExtension> & Serializable) extensionAware -> {
            DevelocityConfigurationInternal develocity = (DevelocityConfigurationInternal) extensionAware.getExtensions().getByName(develocityName);
            DefaultBuildScanExtension buildScan = providerApi.createInstance(DefaultBuildScanExtension.class, result.stateAccess, develocity);
            DefaultGradleEnterpriseExtension model = providerApi.createInstance(DefaultGradleEnterpriseExtension.class, buildScan,
                providerApi.createInstance(BuildScanExtensionDelegate.class, buildScan, deprecationCollector));
            return providerApi.createInstance(GradleEnterpriseExtensionDelegate.class, model, deprecationCollector);
        };
        // On settings, one instance is created now and reused for every project; on a project
        // target each project gets its own instance from create.
        GradleEnterpriseExtension settingsExtension = target instanceof Settings ? create.apply(target) : null;
        if (settingsExtension != null) {
            target.getExtensions().add(GradleEnterpriseExtension.class, gradleEnterpriseName, settingsExtension);
        }
        // The build scan block is exposed only on projects, taken from whichever gradleEnterprise
        // instance the project received.
        pluginCallbacks.initActions.add((Action<? super Project> & Serializable) project -> {
            GradleEnterpriseExtension extension = settingsExtension != null ? settingsExtension : create.apply(project);
            project.getExtensions().add(GradleEnterpriseExtension.class, gradleEnterpriseName, extension);
            project.getExtensions().add(BuildScanExtension.class, buildScanName, extension.getBuildScan());
        });
    }

    private static void registerStateAccess(InitType type, Gradle gradle, StateAccess stateAccess) {
        // Keys are "develocityStateAccess", or "develocityStateAccessSecondary" for
        // SECOND_OF_MULTI.
        StateAccessRegistry.forGradle(gradle).add(type.suffixed("develocityStateAccess"), stateAccess);
    }

    private static void registerCallbacks(
        Gradle gradle,
        ProjectConfigApplicator projectConfigApplicator,
        AllProjectsApplicator allProjectsApplicator,
        PluginCallbacks pluginCallbacks
    ) {

        // Init actions run in list order on each project the applicator passes. The after-evaluate
        // hook is registered afterwards, so it sees any actions the init actions appended.
        projectConfigApplicator.apply((Action<? super Project> & Serializable) project -> {
            for (Action<? super Project> action : pluginCallbacks.initActions) {
                action.execute(project);
            }

            project.afterEvaluate((Action<? super Project> & Serializable) buildProject -> {
                for (Action<? super Project> action : pluginCallbacks.afterEvaluateActions) {
                    action.execute(buildProject);
                }
            });
        });

        // The list reference is captured, not copied, so actions added after this call still run.
        List<Action<? super Project>> allProjectsActions = pluginCallbacks.allProjectsActions;
        allProjectsApplicator.allProjects((Action<? super Project> & Serializable) project -> {
            for (Action<? super Project> action : allProjectsActions) {
                action.execute(project);
            }
        });

        gradle.projectsEvaluated((Action<? super Gradle> & Serializable) gradle1 -> {
            for (Action<? super Gradle> action : pluginCallbacks.projectsEvaluatedActions) {
                action.execute(gradle1);
            }
        });

        // A single Gradle listener fans the populated task graph out to every listener collected
        // in PluginCallbacks.
        gradle.getTaskGraph().addTaskExecutionGraphListener((TaskExecutionGraphListener & Serializable) taskExecutionGraph -> {
            for (TaskExecutionGraphListener graphListener : pluginCallbacks.graphListeners) {
                graphListener.graphPopulated(taskExecutionGraph);
            }
        });

    }

    /**
     * Registers the Develocity build cache type with its service factory on the settings' build
     * cache configuration.
     */
    private static void registerBuildCacheService(Settings settings) {
        settings.getBuildCache()
                .registerBuildCacheService(DevelocityBuildCache.class, DevelocityBuildCacheServiceFactory.class);
    }

    private static ExtensionRegistrar createExtensionRegistrar(
        String extensionName,
        SetupResult result,
        PluginFacade pluginFacade,
        PluginCallbacks pluginCallbacks,
        ProviderHelper providerApi,
        UserSpecifiedHeadersResolver userSpecifiedHeadersResolver,
        DevelocityIntegrationConfiguration integrationConfiguration
    ) {
        // Each call creates a new DevelocityConfigurationImpl through the target's extension
        // container, which shares the state access's LazyConfiguration, and a new build scan
        // configuration. For an active build it also queues one more initialize call for
        // projectsEvaluated.
        return (ExtensionRegistrar & Serializable) extensionAware -> {
            LazyConfiguration lazyConfiguration = result.stateAccess.getLazyConfiguration();
            BuildScanConfigurationInternal buildScanConfiguration = createBuildScanConfiguration(result, pluginFacade, providerApi);
            DevelocityConfigurationInternal develocityConfiguration = (DevelocityConfigurationInternal) extensionAware.getExtensions().create(
                DevelocityConfiguration.class,
                extensionName,
                DevelocityConfigurationImpl.class,
                lazyConfiguration.configuration,
                buildScanConfiguration,
                userSpecifiedHeadersResolver,
                integrationConfiguration
            );

            if (result.isActive()) {
                pluginCallbacks.projectsEvaluatedActions.add((Action<? super Gradle> & Serializable) gradle -> lazyConfiguration.initialize());
            }
            return develocityConfiguration;
        };
    }

    /**
     * Active builds get ActiveBuildScanConfiguration over the state access. Otherwise the
     * unsupported message, if any, is logged as a warning each time this runs, and an
     * InactiveBuildScanConfiguration is returned. Nested builds have no message and log nothing.
     */
    private static BuildScanConfigurationInternal createBuildScanConfiguration(
        SetupResult result,
        PluginFacade pluginFacade,
        ProviderHelper providerApi
    ) {
        if (result.isActive()) {
            return providerApi.createInstance(ActiveBuildScanConfiguration.class, result.stateAccess, providerApi);
        }

        if (result.unsupportedMessage != null) {
            getPluginLogger(pluginFacade).warn(result.unsupportedMessage);
        }

        return providerApi.createInstance(InactiveBuildScanConfiguration.class, providerApi);
    }

    private static Logger getPluginLogger(PluginFacade pluginFacade) {
        return Logging.getLogger(pluginFacade.loggerName);
    }

    /**
     * Tells the state access when the project passed to the init actions is evaluated and when all
     * projects are evaluated.
     */
    private static void addBuildLifecycleCallbacks(PluginCallbacks pluginCallbacks, StateAccess stateAccess) {
        pluginCallbacks.afterEvaluateActions.add((Action<? super Project> & Serializable) project -> stateAccess.rootProjectAfterEvaluate());
        pluginCallbacks.projectsEvaluatedActions.add((Action<? super Gradle> & Serializable) gradle -> stateAccess.projectsEvaluated());
    }

    /**
     * Task names carry the InitType suffix. SECOND_OF_MULTI, for example, registers
     * "provisionDevelocityAccessKeySecondary" and "buildScanPublishPreviousSecondary".
     */
    private static void createPluginTasks(PluginCallbacks pluginCallbacks, InitType initType, StateAccess stateAccess) {
        String taskName = initType.suffixed("provisionDevelocityAccessKey");
        String publishPreviousName = initType.suffixed("buildScanPublishPrevious");

        pluginCallbacks.initActions.add((Action<? super Project> & Serializable) buildProject -> {
            TaskRegistrar.register(buildProject.getTasks(), taskName, ProvisionAccessKeyTask.class, (Action<ProvisionAccessKeyTask> & Serializable) t -> {
                t.setGroup("Develocity");
                t.setDescription("Provisions a new access key for this build environment.");
                // This is necessary so that the task is not skipped
                t.getOutputs().upToDateWhen(Specs.SATISFIES_NONE);
            });

            TaskRegistrar.register(buildProject.getTasks(), publishPreviousName, BuildScanPublishPreviousTask.class, (Action<BuildScanPublishPreviousTask> & Serializable) t -> {
                t.setGroup("Develocity");
                t.setDescription("Publishes the data captured by the last build.");
                // This is necessary so that the task is not skipped
                t.getOutputs().upToDateWhen(Specs.SATISFIES_NONE);
            });
        });

        // The graph is checked only for the colon-prefixed root-project paths, such as
        // ":buildScanPublishPrevious".
        pluginCallbacks.graphListeners.add((TaskExecutionGraphListener & Serializable) graph -> {
            // Either plugin task in the root project's graph is reported to the state access
            if (Stream.of(publishPreviousName, taskName).anyMatch((Predicate<String> & Serializable) taskToFind -> graph.hasTask(":" + taskToFind))) {
                stateAccess.willExecutePublishPrevious();
            }
        });
    }

    /**
     * Adds a develocity extension to a target and returns it. Implementations are Serializable
     * lambdas: a fresh-instance registrar, or the settings one that reuses an instance.
     */
    private interface ExtensionRegistrar {
        DevelocityConfigurationInternal add(ExtensionAware settings);
    }

    /**
     * The registrar always runs as the first init action added here. Only when the agent supports
     * a project extension are root projects reached through allprojects as well.
     */
    private static void addExtensionRegistrar(ExtensionRegistrar extensionRegistrar,
                                              PluginCallbacks pluginCallbacks,
                                              InitType type,
                                              String name,
                                              ProviderHelper providerApi,
                                              DevelocityIntegrationConfiguration integrationConfiguration) {
        pluginCallbacks.initActions.add((Action<? super Project> & Serializable) extensionRegistrar::add);
        if (BuildAgentFeatures.supportsProjectExtension()) {
            addNonRootProjectExtension(pluginCallbacks, type, name, providerApi, integrationConfiguration);
        }
    }

    /**
     * Runs for every project but returns early unless the project is its own root. A root project
     * of the root build gets an extension over the state access found for this InitType, and none
     * if no state access is found. A root project of a nested build gets one without state access.
     */
    private static void addNonRootProjectExtension(PluginCallbacks pluginCallbacks, InitType initType, String extensionName, ProviderHelper providerApi, DevelocityIntegrationConfiguration integrationConfiguration) {
        pluginCallbacks.allProjectsActions.add((Action<? super Project> & Serializable) project -> {
            boolean rootProject = com.torronix.enterprise.java.util.ObjectUtils.areEqual(project, project.getRootProject());
            if (!rootProject) {
                return;
            }

            if (isRootBuild(project.getGradle())) {
                findStateAccess(project, initType)
                    .ifPresent((Consumer<StateAccess> & Serializable) stateAccess ->
                        project.getExtensions().add(DevelocityConfiguration.class,
                            extensionName,
                            DevelocityConfigurationFactory.create(providerApi, stateAccess, integrationConfiguration))
                    );
            } else {
                project.getExtensions().add(DevelocityConfiguration.class,
                    extensionName,
                    DevelocityConfigurationFactory.create(providerApi, integrationConfiguration));
            }
        });
    }

    /**
     * Empty when the lookup for this Gradle instance and InitType holds no state access.
     */
    private static Optional<StateAccess> findStateAccess(Project buildProject, InitType initType) {
        return Optional.ofNullable(PluginStateAccessLookup.forGradle(buildProject.getGradle(), initType).getStateAccess());
    }

}
