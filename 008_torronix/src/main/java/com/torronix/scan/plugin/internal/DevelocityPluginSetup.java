/*
 * Wires the plugin into a Gradle build from apply: it builds a PluginResult holding a StateAccess
 * and its support status, registers that state under a suffixed name, adds extensions, build cache
 * services and tasks, and queues later work in PluginCallbacks. registerCallbacks hooks those
 * queues to project configuration, afterEvaluate, projectsEvaluated and task-graph events, reading
 * each list only when its event fires. A root build (no parent Gradle) gets services from single-
 * or multi-build setup, while a nested build gets local services and takes the root build's
 * deprecation collector after its project is evaluated. Lambdas are cast to Serializable
 * intersections so queued actions implement Serializable.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.develocity.agent.common.deprecation.DefaultDeprecationCollector;
import com.torronix.develocity.agent.common.deprecation.DeprecationCollector;
import com.torronix.develocity.agent.common.deprecation.DeprecationSource;
import com.torronix.develocity.agent.gradle.DevelocityConfiguration;
import com.torronix.develocity.agent.gradle.buildcache.DevelocityBuildCache;
import com.torronix.develocity.agent.gradle.internal.DefaultDevelocityConfiguration;
import com.torronix.develocity.agent.gradle.internal.DevelocityConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.LazyConfiguration;
import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.cache.DevelocityBuildCacheServiceFactory;
import com.torronix.develocity.agent.gradle.internal.publish.BuildScanPublishPreviousTask;
import com.torronix.develocity.agent.gradle.internal.publish.ProvisionDevelocityAccessKeyTask;
import com.torronix.develocity.agent.gradle.internal.scan.BuildScanConfigurationInternal;
import com.torronix.develocity.agent.gradle.internal.scan.DefaultBuildScanConfiguration;
import com.torronix.develocity.agent.gradle.internal.scan.DisabledBuildScanConfiguration;
import com.torronix.develocity.agent.gradle.internal.util.GradleFeatures;
import com.torronix.develocity.agent.gradle.internal.util.ProviderApi;
import com.torronix.develocity.agent.gradle.internal.util.ServiceLookup;
import com.torronix.enterprise.agent.settings.UserHomeSettings;
import com.torronix.enterprise.gradleplugin.GradleEnterpriseBuildCache;
import com.torronix.enterprise.gradleplugin.GradleEnterpriseExtension;
import com.torronix.enterprise.gradleplugin.internal.cache.GradleEnterpriseBuildCacheServiceFactory;
import com.torronix.enterprise.gradleplugin.internal.extension.BuildScanExtensionDelegate;
import com.torronix.enterprise.gradleplugin.internal.extension.BuildScanExtensionInternal;
import com.torronix.enterprise.gradleplugin.internal.extension.DefaultBuildScanExtension;
import com.torronix.enterprise.gradleplugin.internal.extension.DefaultGradleEnterpriseExtension;
import com.torronix.enterprise.gradleplugin.internal.extension.DisabledBuildScanExtension;
import com.torronix.enterprise.gradleplugin.internal.extension.GradleEnterpriseExtensionDelegate;
import com.torronix.enterprise.gradleplugin.internal.extension.GradleEnterpriseExtensionInternal;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.task.RootProjectTestAcceleration;
import com.torronix.enterprise.java.BuildOperationIds;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.agent.common.headers.UserSpecifiedHeaders;
import com.torronix.scan.agent.common.headers.UserSpecifiedHeadersResolver;
import com.torronix.scan.plugin.BuildScanExtension;
import com.torronix.scan.plugin.internal.logging.PluginLogger;
import com.torronix.scan.plugin.internal.multi.MultiBuildServiceSetup;
import com.torronix.scan.plugin.internal.service.ConfigurationInputTracking;
import com.torronix.scan.plugin.internal.service.PluginServiceFactory;
import com.torronix.scan.plugin.internal.service.RequiredServicesInputTracking;
import com.torronix.scan.plugin.internal.service.support.PluginServicesAdapter;
import com.torronix.scan.plugin.internal.setup.ServiceSetupResult;
import com.torronix.scan.plugin.internal.setup.SingleBuildServiceSetup;
import com.torronix.scan.plugin.internal.task.ProvisionGradleEnterpriseAccessKeyTask;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Callable;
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

public final class DevelocityPluginSetup {

    private DevelocityPluginSetup() {
    }

    /**
     * Order matters here: callbacks must exist before the deprecation collector, because a nested
     * build's collector queues its delegate lookup there. The collector must exist before the
     * result, because createRootResult hands it to the services it builds.
     * PluginInitializer.initialize runs before any of this.
     */
    public static <T extends ExtensionAware & PluginAware> void apply(T applicationTarget, InitType initType, BuildAgentToolVersion toolVersion, Gradle gradle, File rootDir, PluginFacade pluginFacade, ProjectConfigApplicator projectConfigApplicator, AllProjectsApplicator allProjectsApplicator) {
        PluginInitializer.initialize();

        GradleServices gradleServices = GradleServices.of(gradle);
        ProviderApi providerApi = new ProviderApi(gradleServices.get(ObjectFactory.class), gradleServices.get(ProviderFactory.class));
        PluginCallbacks callbacks = new PluginCallbacks();

        DeprecationCollector deprecationCollector = createDeprecationCollector(gradle, pluginFacade, initType, callbacks);

        PluginResult result = createRootResult(toolVersion, gradle, rootDir, pluginFacade, applicationTarget.getExtensions(), initType, gradleServices, providerApi, deprecationCollector);

        // The replacement notice is added only when the boolean flag named here reads false and
        // the state access reports that the plugin was not auto-applied; the message names
        // pluginFacade.pluginId.
        if (!Instrumented.getBoolean("com.torronix.develocity.applied-deprecated-plugin", "com.torronix.scan.plugin.internal.k") && !result.isAutoApplied()) {
            deprecationCollector.add(String.format("- The \"%s\" plugin has been replaced by \"com.torronix.develocity\"", pluginFacade.pluginId));
        }

        initializePlugin(applicationTarget, toolVersion, gradle, pluginFacade, projectConfigApplicator, allProjectsApplicator, gradleServices, providerApi, result, callbacks);
    }

    /**
     * Nested builds return early without any service setup. For the root build, a
     * PluginServiceFactory is built and handed to the multi-build or single-build setup chosen by
     * initType.multi. If that setup reports an unsupported message, the result falls back to local
     * services but keeps rootBuild true and carries the message, so both isSupported and
     * isSupportedRootBuild return false.
     */
    private static PluginResult createRootResult(BuildAgentToolVersion toolVersion, Gradle gradle, File rootDir, PluginFacade pluginFacade, ExtensionContainer extensions, InitType initType, GradleServices gradleServices, ProviderApi providerApi, DeprecationCollector deprecationCollector) {

        File gradleUserHomeDir = gradle.getGradleUserHomeDir();

        if (!isRootBuild(gradle)) {
            return createNonRootResult(initType, gradleServices, providerApi, deprecationCollector, gradleUserHomeDir, pluginFacade);
        }

        UserSpecifiedHeaders userSpecifiedHeaders = new UserSpecifiedHeaders();
        LazyConfiguration lazyConfiguration = LazyConfiguration.create(providerApi, deprecationCollector, userSpecifiedHeaders);

        PluginServiceFactory pluginServiceFactory = new PluginServiceFactory(
            toolVersion,
            pluginFacade,
            gradle.getGradleHomeDir(),
            gradleUserHomeDir,
            Optional.ofNullable(Instrumented.systemProperty("user.home", "com.torronix.scan.plugin.internal.k")).map((Function<String, File> & Serializable) File::new).orElse(null),
            rootDir,
            initType.multi,
            lazyConfiguration,
            deprecationCollector,
            userSpecifiedHeaders
        );

        ServiceSetupResult serviceResult;

        // Both multi types take this path; the flag passed below is true for FIRST_OF_MULTI and
        // false for SECOND_OF_MULTI. requireNonNull throws NullPointerException if the target
        // returned no extension container.
        if (initType.multi) {
            serviceResult = MultiBuildServiceSetup.create(
                toolVersion,
                gradleServices,
                Objects.requireNonNull(extensions),
                initType == InitType.FIRST_OF_MULTI,
                pluginServiceFactory,
                deprecationCollector
            );
        } else {
            serviceResult = SingleBuildServiceSetup.create(gradle, gradleServices, toolVersion.toolVersion, toolVersion.agentVersion, pluginServiceFactory, deprecationCollector);
        }

        if (serviceResult.getUnsupportedMessage() != null) {
            return new PluginResult(initType,
                createServices(pluginFacade, gradleUserHomeDir, gradleServices, deprecationCollector, providerApi),
                serviceResult.getUnsupportedMessage(),
                true
            );
        }

        // Supported root build: the only case with rootBuild true and a null message, which
        // enables lifecycle callbacks, tasks and the default build scan configuration.
        return new PluginResult(initType, new ServicesStateAccess(serviceResult.getServices()), null, true);
    }

    /**
     * Nested builds report as supported (null message) but not as root. So isSupportedRootBuild is
     * false, and they get a disabled build scan configuration and a check-in call after evaluation
     * instead of tasks.
     */
    private static PluginResult createNonRootResult(InitType initType, GradleServices gradleServices, ProviderApi providerApi, DeprecationCollector deprecationCollector, File gradleUserHomeDir, PluginFacade pluginFacade) {
        return new PluginResult(initType, createServices(pluginFacade, gradleUserHomeDir, gradleServices, deprecationCollector, providerApi), null, false);
    }

    /**
     * Builds a LocalStateAccess for nested or unsupported builds from a PluginServicesAdapter, a
     * lazy configuration, the user-home settings read from gradleUserHomeDir, and a logger named
     * by pluginFacade.loggerName.
     */
    private static LocalStateAccess createServices(PluginFacade pluginFacade, File gradleUserHomeDir, GradleServices gradleServices, DeprecationCollector deprecationCollector, ProviderApi providerApi) {
        PluginServicesAdapter pluginServices = new PluginServicesAdapter(createPluginServices(gradleServices));

        LazyConfiguration lazyConfiguration = LazyConfiguration.create(providerApi, deprecationCollector, pluginServices);
        // createPluginServices is called a second time here, so the tracking object used to read
        // settings is a separate instance from the one inside pluginServices.
        UserHomeSettings inputTracker = createPluginServices(gradleServices).withConfigurationInputTrackingDisabled((Supplier<UserHomeSettings> & Serializable)
            () -> new UserHomeSettingsReader(gradleUserHomeDir, deprecationCollector).read()
        );

        Logger logger = Logging.getLogger(pluginFacade.loggerName);
        PluginLogger loggerAdapter = new PluginLogger(logger, false);
        LocalStateAccess services = new LocalStateAccess(lazyConfiguration, deprecationCollector, inputTracker, pluginServices, loggerAdapter);
        return services;
    }

    /**
     * Uses Gradle's GradleEnterprisePluginRequiredServices for input tracking when
     * GradleFeatures.hasRequiredServices reports it is available; otherwise it returns an
     * implementation with no tracking.
     */
    private static ConfigurationInputTracking createPluginServices(GradleServices gradleServices) {
        return GradleFeatures.hasRequiredServices() ? RequiredServicesInputTracking.from(gradleServices.get(GradleEnterprisePluginRequiredServices.class)) : new ConfigurationInputTracking() {
            @Override
            public <T> T withConfigurationInputTrackingDisabled(Supplier<T> supplier) {
                // without the required services the supplier simply runs directly
                return supplier.get();
            }
        };
    }

    /**
     * A root build gets a new collector of its own. A nested build gets a
     * DelegatingDeprecationCollector whose delegate stays unset until the queued afterEvaluate
     * action runs. That action only runs for projects that registerCallbacks reaches through
     * projectConfigApplicator.
     */
    private static DeprecationCollector createDeprecationCollector(Gradle gradle, PluginFacade pluginFacade, InitType initType, PluginCallbacks callbacks) {
        if (isRootBuild(gradle)) {
            return new DefaultDeprecationCollector(DeprecationSource.GRADLE_PLUGIN);
        }
        // the root build's deprecation collector is looked up once the project has been evaluated
        DelegatingDeprecationCollector deprecationCollector = new DelegatingDeprecationCollector();
        callbacks.afterEvaluateActions.add((Action<? super Project> & Serializable) project ->
            deprecationCollector.setDelegate(lookupDeprecationCollector(gradle, pluginFacade, initType))
        );
        return deprecationCollector;
    }

    /**
     * Returns the root build's collector when the locator finds its state. A null result and any
     * Throwable from locate or getDeprecationCollector both lead to a
     * FallbackDeprecationCollector. Only the Throwable case logs a warning, and the Throwable is
     * not propagated.
     */
    private static DeprecationCollector lookupDeprecationCollector(Gradle gradle, PluginFacade pluginFacade, InitType initType) {
        StateAccessLocator stateAccessLocator = StateAccessLocator.create(gradle, initType);
        try {
            StateAccess stateAccess = stateAccessLocator.locate();
            if (stateAccess != null) {
                return stateAccess.getDeprecationCollector();
            }
        } catch (Throwable failure) {
            getLogger(pluginFacade).warn("Failed to lookup root build state for reporting deprecations", failure);
        }
        return new FallbackDeprecationCollector(DeprecationSource.GRADLE_PLUGIN);
    }

    /**
     * A Gradle instance with no parent is the root; nested builds have one.
     */
    private static boolean isRootBuild(Gradle gradle) {
        return gradle.getParent() == null;
    }

    private static <T extends ExtensionAware & PluginAware> void initializePlugin(T applicationTarget, BuildAgentToolVersion toolVersion, Gradle gradle, PluginFacade pluginFacade, ProjectConfigApplicator projectConfigApplicator, AllProjectsApplicator allProjectsApplicator, GradleServices gradleServices, ProviderApi providerApi, PluginResult result, PluginCallbacks callbacks) {
        // Stores the state under the suffixed key that BuildStateAccessLocator searches for in the
        // root build, so nested builds can find the root's state.
        registerStateAccess(result.type, gradle, result.stateAccess);
        registerExtensions(applicationTarget, pluginFacade, providerApi, result, callbacks);
        if (applicationTarget instanceof Settings) {
            registerBuildCacheServices((Settings) applicationTarget);
        }
        // Test acceleration is enabled only when TestAccelerationSupport reports it available for
        // this tool version and GradleFeatures does not report it disabled.
        RootProjectTestAcceleration.configure(applicationTarget, result, TestAccelerationSupport.isAvailable(toolVersion, gradleServices) && !GradleFeatures.isTestAccelerationDisabled(), gradle, callbacks);
        // Only a supported root build gets lifecycle callbacks and tasks. Nested builds and
        // unsupported root builds instead call initiateCheckInToDevelocityServer after evaluation.
        // In a nested build, that action comes after the deprecation-delegate action queued
        // earlier in the same list.
        if (result.isSupportedRootBuild()) {
            addBuildLifecycleCallbacks(callbacks, result.stateAccess);
            createPluginTasks(callbacks, result.type, result.stateAccess);
        } else {
            callbacks.afterEvaluateActions.add((Action<? super Project> & Serializable) project ->
                result.stateAccess.initiateCheckInToDevelocityServer()
            );
        }
        // Registration comes last, but the hooks read the lists when they fire. Actions added
        // later still run if they are added before the event.
        registerCallbacks(gradle, projectConfigApplicator, allProjectsApplicator, callbacks);
    }

    /**
     * Extension names get the InitType suffix: "develocity" and "gradleEnterprise" stay as is for
     * the first two types and become "develocitySecondary" and "gradleEnterpriseSecondary" for
     * SECOND_OF_MULTI. For a Project target, the registrars create new extensions each time they
     * run.
     */
    private static <T extends ExtensionAware & PluginAware> void registerExtensions(T applicationTarget, PluginFacade pluginFacade, ProviderApi providerApi, PluginResult result, PluginCallbacks callbacks) {
        String develocityExtensionName = result.type.withSuffix("develocity");
        DevelocityExtensionRegistrar develocityRegistrar = createDevelocityExtensionRegistrar(develocityExtensionName, result, pluginFacade, callbacks, providerApi, result.stateAccess.getUserSpecifiedHeadersResolver());

        String gradleEnterpriseExtensionName = result.type.withSuffix("gradleEnterprise");
        GradleEnterpriseExtensionRegistrar gradleEnterpriseRegistrar = createGradleEnterpriseExtensionRegistrar(gradleEnterpriseExtensionName, result, providerApi);

        if (applicationTarget instanceof Settings) {
            // on Settings the extensions are created once and the same instances are added to the root project
            DevelocityConfigurationInternal develocityConfiguration = develocityRegistrar.add(applicationTarget);
            // The creating registrar is replaced by one that re-adds the existing instance. As a
            // result, the finalizeConfiguration action that creation queues is queued only once
            // for a Settings target.
            develocityRegistrar = (DevelocityExtensionRegistrar & Serializable) aware -> {
                aware.getExtensions().add(DevelocityConfiguration.class, develocityExtensionName, develocityConfiguration);
                return develocityConfiguration;
            };
            GradleEnterpriseExtensionInternal gradleEnterpriseExtension = gradleEnterpriseRegistrar.add(applicationTarget, develocityConfiguration);
            // The replacement checks that it receives the configuration made above.
            // addRootProjectExtensions passes what the replaced develocityRegistrar returns, which
            // is that same instance.
            gradleEnterpriseRegistrar = (GradleEnterpriseExtensionRegistrar & Serializable) (aware, configuration) -> {
                BuildOperationIds.check(
                    develocityConfiguration == configuration,
                    (Callable<Object> & Serializable) () -> "GradleEnterpriseExtension must be created with same instance of DevelocityConfiguration"
                );
                aware.getExtensions().add(GradleEnterpriseExtension.class, gradleEnterpriseExtensionName, gradleEnterpriseExtension);
                return gradleEnterpriseExtension;
            };
        }

        // Neither registrar runs for projects yet; both are queued in a project action that
        // registerCallbacks later applies.
        addRootProjectExtensions(develocityRegistrar, gradleEnterpriseRegistrar, callbacks, result.type);
    }

    private static void registerStateAccess(InitType initType, Gradle gradle, StateAccess stateAccess) {
        // Stored on this build's Gradle, while BuildStateAccessLocator reads the same key from the
        // root Gradle, so nested builds see the root build's entry.
        ServiceLookup.of(gradle).add(initType.withSuffix("develocityStateAccess"), stateAccess);
    }

    /**
     * Each hook iterates its PluginCallbacks list in insertion order when it fires. For each
     * project passed in by projectConfigApplicator, project actions run first and afterEvaluate
     * actions are then registered for that project. So afterEvaluate actions only reach those
     * projects.
     */
    private static void registerCallbacks(Gradle gradle, ProjectConfigApplicator projectConfigApplicator, AllProjectsApplicator allProjectsApplicator, PluginCallbacks callbacks) {
        projectConfigApplicator.apply((Action<? super Project> & Serializable) project -> {
            for (Action<? super Project> action : callbacks.projectActions) {
                action.execute(project);
            }
            project.afterEvaluate((Action<? super Project> & Serializable) evaluatedProject -> {
                for (Action<? super Project> evalAction : callbacks.afterEvaluateActions) {
                    evalAction.execute(evaluatedProject);
                }
            });
        });

        // The list reference is captured, not copied, so later additions to allProjectsActions are
        // still seen.
        List<Action<? super Project>> allProjectActions = callbacks.allProjectsActions;
        allProjectsApplicator.allProjects((Action<? super Project> & Serializable) project -> {
            for (Action<? super Project> action : allProjectActions) {
                action.execute(project);
            }
        });

        gradle.projectsEvaluated((Action<? super Gradle> & Serializable) gradle1 -> {
            for (Action<? super Gradle> action : callbacks.projectsEvaluatedActions) {
                action.execute(gradle1);
            }
        });

        // Forwards graphPopulated to each queued listener; createPluginTasks uses this to detect
        // the publish and provisioning tasks.
        gradle.getTaskGraph().addTaskExecutionGraphListener((TaskExecutionGraphListener & Serializable) graph -> {
            for (TaskExecutionGraphListener action : callbacks.taskGraphListeners) {
                action.graphPopulated(graph);
            }
        });
    }

    /**
     * Registers two cache service types with their factories, so the Settings build cache
     * configuration can use either GradleEnterpriseBuildCache or DevelocityBuildCache.
     */
    private static void registerBuildCacheServices(Settings settings) {
        settings.getBuildCache().registerBuildCacheService(
            GradleEnterpriseBuildCache.class,
            GradleEnterpriseBuildCacheServiceFactory.class
        );
        settings.getBuildCache().registerBuildCacheService(
            DevelocityBuildCache.class,
            DevelocityBuildCacheServiceFactory.class
        );
    }

    /**
     * Each call creates a DefaultDevelocityConfiguration extension on the target, exposed as
     * DevelocityConfiguration. It is built from the state's lazy configuration, a build scan
     * configuration and the headers resolver. For a supported root build, each call also queues
     * finalizeConfiguration for projectsEvaluated.
     */
    private static DevelocityExtensionRegistrar createDevelocityExtensionRegistrar(String extensionName, PluginResult result, PluginFacade pluginFacade, PluginCallbacks callbacks, ProviderApi providerApi, UserSpecifiedHeadersResolver userSpecifiedHeadersResolver) {
        return (DevelocityExtensionRegistrar & Serializable) aware -> {
            LazyConfiguration lazyConfiguration = result.stateAccess.getLazyConfiguration();
            // A new build scan configuration is built on every call, so for unsupported root
            // builds the warning is logged again on each call.
            BuildScanConfigurationInternal buildScanConfiguration = createBuildScanConfiguration(result, pluginFacade, providerApi);
            DevelocityConfigurationInternal develocityConfiguration = (DevelocityConfigurationInternal) aware.getExtensions().create(
                DevelocityConfiguration.class,
                extensionName,
                DefaultDevelocityConfiguration.class,
                lazyConfiguration.configuration,
                buildScanConfiguration,
                userSpecifiedHeadersResolver
            );
            if (result.isSupportedRootBuild()) {
                callbacks.projectsEvaluatedActions.add((Action<? super Gradle> & Serializable) gradle -> {
                    lazyConfiguration.finalizeConfiguration();
                });
            }
            return develocityConfiguration;
        };
    }

    /**
     * Only unsupported root builds carry a message, so nested builds get
     * DisabledBuildScanConfiguration without a warning.
     */
    private static BuildScanConfigurationInternal createBuildScanConfiguration(PluginResult result, PluginFacade pluginFacade, ProviderApi providerApi) {
        if (result.isSupportedRootBuild()) {
            return providerApi.newInstance(DefaultBuildScanConfiguration.class, result.stateAccess, providerApi);
        }
        if (result.unsupportedMessage != null) {
            getLogger(pluginFacade).warn(result.unsupportedMessage);
        }
        return providerApi.newInstance(DisabledBuildScanConfiguration.class, providerApi);
    }

    private static Logger getLogger(PluginFacade pluginFacade) {
        return Logging.getLogger(pluginFacade.loggerName);
    }

    private static GradleEnterpriseExtensionRegistrar createGradleEnterpriseExtensionRegistrar(String extensionName, PluginResult result, ProviderApi providerApi) {

        // The build scan extension kind is chosen once from the result: DefaultBuildScanExtension
        // backed by the state access for a supported root build, DisabledBuildScanExtension
        // otherwise.
        Function<DevelocityConfigurationInternal, BuildScanExtensionInternal> buildScanExtensionProviderFactory = result.isSupportedRootBuild() ? (Function<DevelocityConfigurationInternal, BuildScanExtensionInternal> & Serializable) configuration ->
                providerApi.newInstance(DefaultBuildScanExtension.class, result.stateAccess, configuration) :
                (Function<DevelocityConfigurationInternal, BuildScanExtensionInternal> & Serializable) configuration ->
                    providerApi.newInstance(DisabledBuildScanExtension.class, configuration);

        // The provider defers the getDeprecationCollector call until the provider is queried.
        Provider<DeprecationCollector> deprecationCollectorProvider = providerApi.provider((
            Callable<DeprecationCollector> & Serializable) result.stateAccess::getDeprecationCollector
        );

        return (GradleEnterpriseExtensionRegistrar & Serializable) (aware, configuration) -> {
            // The model wraps the build scan extension in a BuildScanExtensionDelegate. The
            // extension registered under extensionName is a GradleEnterpriseExtensionDelegate over
            // that model, typed as GradleEnterpriseExtension.
            DefaultGradleEnterpriseExtension model = providerApi.newInstance(DefaultGradleEnterpriseExtension.class, configuration, providerApi.newInstance(BuildScanExtensionDelegate.class, buildScanExtensionProviderFactory.apply(configuration), deprecationCollectorProvider));
            return (GradleEnterpriseExtensionDelegate) aware.getExtensions().create(
                GradleEnterpriseExtension.class,
                extensionName,
                GradleEnterpriseExtensionDelegate.class,
                model,
                deprecationCollectorProvider
            );
        };
    }

    private static void addBuildLifecycleCallbacks(PluginCallbacks callbacks, final StateAccess stateAccess) {
        // Forwards the afterEvaluate of each project the applicator reaches, and the single
        // projectsEvaluated event, to the state access.
        callbacks.afterEvaluateActions.add((Action<? super Project> & Serializable) project -> stateAccess.rootProjectAfterEvaluate());
        // Order against finalizeConfiguration in this list depends on the target. On Settings, the
        // finalize action was queued during registerExtensions, so it runs first. On a Project, it
        // is queued when the project action runs, so it runs after this one.
        callbacks.projectsEvaluatedActions.add((Action<? super Gradle> & Serializable) gradle -> stateAccess.projectsEvaluated());
    }

    private static void createPluginTasks(PluginCallbacks callbacks, InitType initType, final StateAccess stateAccess) {
        // only add tasks/actions if this is the root build
        String provisionDevelocityAccessKeyTask = initType.withSuffix("provisionDevelocityAccessKey");
        String provisionGradleEnterpriseAccessKeyTask = initType.withSuffix("provisionGradleEnterpriseAccessKey");
        String buildScanPublishPreviousTask = initType.withSuffix("buildScanPublishPrevious");

        callbacks.projectActions.add((Action<? super Project> & Serializable) project -> {
                TaskRegistration.register(project.getTasks(), provisionDevelocityAccessKeyTask, ProvisionDevelocityAccessKeyTask.class, (Action<? super ProvisionDevelocityAccessKeyTask> & Serializable) task -> {
                    task.setGroup("Develocity");
                    task.setDescription("Provisions a new access key for this build environment.");
                    // The outputs are never considered up to date, so the task runs every time it
                    // is requested.
                    task.getOutputs().upToDateWhen(Specs.SATISFIES_NONE);
                });
                TaskRegistration.register(project.getTasks(), provisionGradleEnterpriseAccessKeyTask, ProvisionGradleEnterpriseAccessKeyTask.class, (Action<? super ProvisionGradleEnterpriseAccessKeyTask> & Serializable) task -> {
                    task.setGroup("Develocity");
                    task.setDescription("Provisions a new access key for this build environment.");
                    task.getOutputs().upToDateWhen(Specs.SATISFIES_NONE);
                });
                TaskRegistration.register(project.getTasks(), buildScanPublishPreviousTask, BuildScanPublishPreviousTask.class, (Action<? super BuildScanPublishPreviousTask> & Serializable) task -> {
                    task.setGroup("Develocity");
                    task.setDescription("Publishes the data captured by the last build.");
                    task.getOutputs().upToDateWhen(Specs.SATISFIES_NONE);
                });
            });

        callbacks.taskGraphListeners.add((TaskExecutionGraphListener & Serializable) graph -> {
            // Only root-project paths are checked. With FIRST_OF_FIRST,
            // ":buildScanPublishPrevious" in the graph triggers willExecutePublishPrevious, and so
            // does either provisioning task.
            if (Stream.of(buildScanPublishPreviousTask, provisionGradleEnterpriseAccessKeyTask, provisionDevelocityAccessKeyTask)
                .anyMatch((Predicate<String> & Serializable) taskName -> graph.hasTask(":" + taskName))) {

                stateAccess.willExecutePublishPrevious();
            }
        });
    }

    private static void addRootProjectExtensions(DevelocityExtensionRegistrar develocityExtensionRegistrar, GradleEnterpriseExtensionRegistrar gradleEnterpriseExtensionRegistrar, PluginCallbacks callbacks, InitType initType) {
        // Runs for each project passed by projectConfigApplicator. The develocity configuration is
        // made first because the Gradle Enterprise extension needs it. The suffixed buildScan
        // extension then exposes that extension's getBuildScan result.
        callbacks.projectActions.add((Action<? super Project> & Serializable) project -> {
            DevelocityConfigurationInternal develocityConfiguration = develocityExtensionRegistrar.add(project);
            GradleEnterpriseExtensionInternal gradleEnterpriseExtension = gradleEnterpriseExtensionRegistrar.add(project, develocityConfiguration);
            project.getExtensions().add(BuildScanExtension.class, initType.withSuffix("buildScan"), gradleEnterpriseExtension.getBuildScan());
        });
    }

    /**
     * Deferred actions collected during apply. registerCallbacks runs each list in insertion order
     * when its event fires: projectActions per applied project, afterEvaluateActions after that
     * project is evaluated.
     */
    public final static class PluginCallbacks {
        public final List<Action<? super Project>> projectActions = new ArrayList<>();

        public final List<Action<? super Project>> allProjectsActions = new ArrayList<>();

        public final List<Action<? super Project>> afterEvaluateActions = new ArrayList<>();
        final List<Action<? super Gradle>> projectsEvaluatedActions = new ArrayList<>();
        final List<TaskExecutionGraphListener> taskGraphListeners = new ArrayList<>();
    }

    /**
     * Three states occur: supported root (null message, rootBuild true), unsupported root (message
     * set, rootBuild true) and nested (null message, rootBuild false).
     */
    public static final class PluginResult {
        public final InitType type;
        final StateAccess stateAccess;
        final String unsupportedMessage;
        private final boolean rootBuild;

        PluginResult(InitType type, StateAccess stateAccess, String unsupportedMessage, boolean rootBuild) {
            this.type = type;
            this.stateAccess = stateAccess;
            this.unsupportedMessage = unsupportedMessage;
            this.rootBuild = rootBuild;
        }

        boolean isSupportedRootBuild() {
            // True only for the supported-root state; nested builds count as supported yet return
            // false.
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
     * FIRST_OF_FIRST and FIRST_OF_MULTI use an empty suffix, while SECOND_OF_MULTI uses
     * "Secondary", so its registered names differ from the others. The multi field selects
     * MultiBuildServiceSetup over SingleBuildServiceSetup.
     */
    public enum InitType {

        FIRST_OF_FIRST("", false, true),
        FIRST_OF_MULTI("", true, true),
        SECOND_OF_MULTI("Secondary", true, false);

        private final String identifierSuffix;
        public final boolean multi;
        public final boolean primary;

        InitType(String identifierSuffix, boolean multi, boolean primary) {
            this.identifierSuffix = identifierSuffix;
            this.multi = multi;
            this.primary = primary;
        }

        /**
         * Appends the suffix: withSuffix("buildScan") gives "buildScanSecondary" for
         * SECOND_OF_MULTI and "buildScan" otherwise.
         */
        public String withSuffix(String root) {
            return root + identifierSuffix;
        }
    }

    /**
     * Puts a configuration on a target; registerExtensions can swap in a version that re-adds an
     * existing instance instead of creating one.
     */
    private interface DevelocityExtensionRegistrar {
        DevelocityConfigurationInternal add(ExtensionAware aware);
    }

    /**
     * Takes the configuration returned by the develocity registrar so both extensions share it.
     */
    private interface GradleEnterpriseExtensionRegistrar {
        GradleEnterpriseExtensionInternal add(ExtensionAware extensionAware, DevelocityConfigurationInternal develocityConfiguration);
    }
}
