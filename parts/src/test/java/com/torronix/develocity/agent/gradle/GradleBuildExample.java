package com.torronix.develocity.agent.gradle;

import com.torronix.develocity.agent.gradle.test.DevelocityTestConfiguration;
import com.torronix.develocity.artifactcache.json.JsonMappers;
import com.torronix.develocity.artifactcache.paths.PathHashes;
import com.torronix.develocity.artifactcache.restorerecord.RestoreRecordCodec;
import com.torronix.develocity.artifactcache.restorerecord.RestoreRecordEdgeImpl;
import com.torronix.develocity.artifactcache.restorerecord.RestoreRecordFiles;
import com.torronix.develocity.artifactcache.restorerecord.RestoreRecordImpl;
import com.torronix.enterprise.gradleplugin.test.ImportJUnitXmlReports;
import com.torronix.enterprise.gradleplugin.test.JUnitXmlDialect;
import com.torronix.example.greeting.GreetingChecks;
import com.torronix.scan.server.eventstream.EventStreamReader;
import com.torronix.scan.server.eventstream.KryoScanEventReader;
import com.torronix.scan.server.serialization.codec.KryoEventSerializer;
import com.torronix.stubs.scanserver.ScanServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.gradle.api.Project;
import org.gradle.api.artifacts.transform.InputArtifact;
import org.gradle.api.artifacts.transform.TransformAction;
import org.gradle.api.artifacts.transform.TransformOutputs;
import org.gradle.api.artifacts.transform.TransformParameters;
import org.gradle.api.artifacts.type.ArtifactTypeDefinition;
import org.gradle.api.file.FileSystemLocation;
import org.gradle.api.internal.artifacts.transform.DefaultPlannedTransformStepIdentity;
import org.gradle.api.provider.Provider;
import org.gradle.operations.dependencies.transforms.ExecutePlannedTransformStepBuildOperationType;
import org.gradle.operations.dependencies.transforms.PlannedTransformStepIdentity;
import org.gradle.api.artifacts.Configuration;
import org.gradle.api.Task;
import org.gradle.api.initialization.Settings;
import org.gradle.api.internal.GradleInternal;
import org.gradle.api.internal.SettingsInternal;
import org.gradle.caching.configuration.internal.BuildCacheConfigurationInternal;
import org.gradle.caching.internal.controller.BuildCacheController;
import org.gradle.caching.internal.controller.impl.LifecycleAwareBuildCacheController;
import org.gradle.api.internal.TaskInternal;
import org.gradle.operations.configuration.ConfigurationCacheCheckFingerprintBuildOperationType;
import org.gradle.api.internal.tasks.compile.ApiCompilerResult;
import org.gradle.api.internal.tasks.compile.CompileJavaBuildOperationReportingCompiler;
import org.gradle.api.internal.tasks.compile.DefaultJavaCompileSpec;
import org.gradle.api.internal.tasks.compile.incremental.processing.AnnotationProcessorResult;
import org.gradle.api.internal.tasks.compile.incremental.processing.IncrementalAnnotationProcessorType;
import org.gradle.internal.jvm.inspection.JvmInstallationMetadata;
import org.gradle.jvm.toolchain.internal.DefaultJavaToolchainUsageProgressDetails;
import org.gradle.api.internal.tasks.execution.ExecuteTaskBuildOperationDetails;
import org.gradle.api.internal.tasks.execution.ExecuteTaskBuildOperationResult;
import org.gradle.api.internal.tasks.TaskExecutionOutcome;
import org.gradle.api.internal.tasks.TaskStateInternal;
import org.gradle.internal.execution.caching.CachingState;
import org.gradle.api.logging.LogLevel;
import org.gradle.api.logging.configuration.WarningMode;
import org.gradle.api.plugins.BasePluginConvention;
import org.gradle.api.problems.Problems;
import org.gradle.internal.deprecation.DeprecationLogger;
import org.gradle.api.internal.tasks.testing.TestExecuter;
import org.gradle.api.tasks.TaskProvider;
import org.gradle.api.tasks.testing.Test;
import org.gradle.execution.plan.LocalTaskNode;
import org.gradle.initialization.NotifyingBuildLoader;
import org.gradle.initialization.SettingsLocation;
import org.gradle.initialization.SettingsProcessor;
import org.gradle.internal.enterprise.core.GradleEnterprisePluginManager;
import org.gradle.problems.buildtree.ProblemStream;
import org.gradle.internal.logging.events.LogEvent;
import org.gradle.internal.operations.BuildOperationContext;
import org.gradle.internal.operations.BuildOperationDescriptor;
import org.gradle.internal.operations.BuildOperationRunner;
import org.gradle.internal.operations.BuildOperationListenerManager;
import org.gradle.internal.operations.CurrentBuildOperationRef;
import org.gradle.internal.operations.BuildOperationProgressEventEmitter;
import org.gradle.internal.operations.DefaultBuildOperationProgressEventEmitter;
import org.gradle.internal.operations.RunnableBuildOperation;
import org.gradle.internal.operations.notify.BuildOperationNotificationValve;
import org.gradle.launcher.exec.RunBuildBuildOperationType;
import org.gradle.internal.concurrent.CompositeStoppable;
import org.gradle.testfixtures.ProjectBuilder;
import org.gradle.testfixtures.internal.ProjectBuilderImpl;

/**
 * The host's part: a small build on Gradle's own objects (ProjectBuilder), with the plugin applied
 * to the settings by its id, a task run, and the end of the build as Gradle signals it. The main
 * method publishes the build's scan to the stand-in scan server.
 */
public final class GradleBuildExample {

    public final GradleInternal gradle;
    public final Settings settings;
    public final Project rootProject;
    private final BuildOperationProgressEventEmitter progress;

    private GradleBuildExample(File projectDir, File gradleUserHome, String... requestedTasks) {
        projectDir.mkdirs();
        this.rootProject = ProjectBuilder.builder().withProjectDir(projectDir).withName(projectDir.getName()).withGradleUserHomeDir(gradleUserHome).build();
        this.gradle = (GradleInternal) rootProject.getGradle();
        // The tasks named on the command line, run in the project's directory.
        gradle.getStartParameter().setTaskNames(Arrays.asList(requestedTasks));
        gradle.getStartParameter().setCurrentDir(projectDir);
        // Gradle starts forwarding build operations to the plugin when the build starts.
        gradle.getServices().get(BuildOperationNotificationValve.class).start();
        // Progress of the running operation, such as log lines and deprecations, reaches the build's
        // operation listeners; Gradle hands the deprecation logger this emitter when the build starts.
        this.progress = new DefaultBuildOperationProgressEventEmitter(System::currentTimeMillis, CurrentBuildOperationRef.instance(),
            gradle.getServices().get(BuildOperationListenerManager.class).getBroadcaster());
        DeprecationLogger.init(WarningMode.All, progress, gradle.getServices().get(Problems.class), gradle.getServices().get(ProblemStream.class));
        this.settings = gradle.getServices().get(SettingsProcessor.class)
            .process(gradle, new SettingsLocation(projectDir, null), gradle.getClassLoaderScope(), gradle.getStartParameter())
            .getSettings();
    }

    public static GradleBuildExample start(File projectDir, File gradleUserHome, String... requestedTasks) {
        return new GradleBuildExample(projectDir, gradleUserHome, requestedTasks);
    }

    /**
     * Applies the plugin to the settings, then loads the projects as Gradle does after the
     * settings, through Gradle's own loader (its load-projects operation, the projects identified,
     * then the projects-loaded listeners: the root project actions, the plugin's extension and
     * tasks, run); the test fixture has made the projects already, so the loader's own step has
     * nothing left to do.
     */
    public DevelocityConfiguration applyPlugin() {
        settings.getPlugins().apply("com.torronix.develocity");
        new NotifyingBuildLoader((s, g) -> { }, gradle.getServices().get(BuildOperationRunner.class), progress)
            .load((SettingsInternal) settings, gradle);
        return settings.getExtensions().getByType(DevelocityConfiguration.class);
    }

    /**
     * Runs the task's actions inside the build operation Gradle runs a task in, so the plugin is
     * notified of it as in a real build; a failing action fails the operation and is thrown.
     */
    public void runTask(String name) {
        TaskInternal task = (TaskInternal) rootProject.getTasks().getByName(name);
        runInTask(name, () -> {
            task.getActions().forEach(action -> action.execute(task));
            task.getState().setDidWork(true);
        });
    }

    /**
     * Runs the work inside the build operation Gradle runs the task in, as Gradle's execution of
     * the task would (e.g. its build cache loads and stores).
     */
    public void runInTask(String name, Runnable work) {
        TaskInternal task = (TaskInternal) rootProject.getTasks().getByName(name);
        gradle.getServices().get(BuildOperationRunner.class).run(new RunnableBuildOperation() {
            @Override
            public void run(BuildOperationContext context) {
                // Gradle gives the operation the task's state as its result, failed or not; a task
                // the example runs again keeps the outcome of its first run.
                TaskStateInternal state = task.getState();
                boolean first = state.getOutcome() == null;
                try {
                    work.run();
                    if (first) {
                        state.setOutcome(TaskExecutionOutcome.EXECUTED);
                    }
                } catch (RuntimeException failure) {
                    if (first) {
                        state.setOutcome(failure);
                    }
                    throw failure;
                } finally {
                    context.setResult(new ExecuteTaskBuildOperationResult(state, CachingState.NOT_DETERMINED, null, false, Collections.emptyList()));
                }
            }

            @Override
            public BuildOperationDescriptor.Builder description() {
                return BuildOperationDescriptor.displayName("Task " + task.getIdentityPath())
                    .details(new ExecuteTaskBuildOperationDetails(new LocalTaskNode(task, null, node -> null)));
            }
        });
    }

    /**
     * Runs Gradle's task graph calculation operation of the root build for the given tasks, each
     * planned with the tasks it depends on, as Gradle plans them before it runs them.
     */
    public void calculateTaskGraph(String... names) {
        java.util.List<org.gradle.internal.taskgraph.CalculateTaskGraphBuildOperationType.PlannedTask> plan = new java.util.ArrayList<>();
        for (String name : names) {
            TaskInternal task = (TaskInternal) rootProject.getTasks().getByName(name);
            java.util.List<org.gradle.internal.taskgraph.CalculateTaskGraphBuildOperationType.TaskIdentity> dependencies = new java.util.ArrayList<>();
            task.getTaskDependencies().getDependencies(task).forEach(dependency -> dependencies.add(plannedIdentity((TaskInternal) dependency)));
            plan.add(new org.gradle.initialization.DefaultPlannedTask(plannedIdentity(task), dependencies, Collections.emptyList(), Collections.emptyList(), Collections.emptyList()));
        }
        gradle.getServices().get(BuildOperationRunner.class).run(new RunnableBuildOperation() {
            @Override
            public void run(BuildOperationContext context) {
                context.setResult(new org.gradle.internal.taskgraph.CalculateTaskGraphBuildOperationType.Result() {
                    public java.util.List<String> getRequestedTaskPaths() { return Arrays.asList(names); }
                    public java.util.List<String> getExcludedTaskPaths() { return Collections.emptyList(); }
                    public java.util.List<org.gradle.internal.taskgraph.CalculateTaskGraphBuildOperationType.PlannedTask> getTaskPlan() { return plan; }
                    public java.util.List<org.gradle.internal.taskgraph.CalculateTaskGraphBuildOperationType.PlannedNode> getExecutionPlan(java.util.Set<org.gradle.internal.taskgraph.NodeIdentity.NodeType> types) { return new java.util.ArrayList<>(plan); }
                });
            }

            @Override
            public BuildOperationDescriptor.Builder description() {
                return BuildOperationDescriptor.displayName("Calculate task graph").details((org.gradle.internal.taskgraph.CalculateTaskGraphBuildOperationType.Details) () -> ":");
            }
        });
    }

    private static org.gradle.internal.taskgraph.CalculateTaskGraphBuildOperationType.TaskIdentity plannedIdentity(TaskInternal task) {
        org.gradle.api.internal.project.taskfactory.TaskIdentity<?> identity = task.getTaskIdentity();
        return new org.gradle.internal.taskgraph.CalculateTaskGraphBuildOperationType.TaskIdentity() {
            public org.gradle.internal.taskgraph.NodeIdentity.NodeType getNodeType() { return org.gradle.internal.taskgraph.NodeIdentity.NodeType.TASK; }
            public String getBuildPath() { return identity.getBuildPath(); }
            public String getTaskPath() { return identity.getTaskPath(); }
            public long getTaskId() { return identity.getId(); }
        };
    }

    /**
     * Registers {@link JarToText} on the root project and resolves the configuration's jars as text
     * through an artifact view, inside the build operation Gradle runs a planned transform step in
     * (the step's identity standing for the one Gradle would plan): Gradle identifies and runs the
     * transform's execution within it.
     */
    public java.util.Set<File> resolveTransformedInPlannedStep(Configuration configuration) {
        rootProject.getDependencies().registerTransform(JarToText.class, spec -> {
            spec.getFrom().attribute(ArtifactTypeDefinition.ARTIFACT_TYPE_ATTRIBUTE, "jar");
            spec.getTo().attribute(ArtifactTypeDefinition.ARTIFACT_TYPE_ATTRIBUTE, "txt");
        });
        org.gradle.operations.dependencies.variants.ModuleComponentIdentifier component = new org.gradle.operations.dependencies.variants.ModuleComponentIdentifier() {
            public String getGroup() { return "org.example"; }
            public String getModule() { return "lib"; }
            public String getVersion() { return "1.0"; }
        };
        PlannedTransformStepIdentity identity = new DefaultPlannedTransformStepIdentity(":", ":", component,
            Collections.singletonMap("artifactType", "jar"), Collections.singletonMap("artifactType", "txt"),
            Collections.emptyList(), "lib-1.0.jar", null, 1L);
        java.util.List<java.util.Set<File>> files = new java.util.ArrayList<>();
        gradle.getServices().get(BuildOperationRunner.class).run(new RunnableBuildOperation() {
            @Override
            public void run(BuildOperationContext context) {
                files.add(configuration.getIncoming().artifactView(view -> view.getAttributes().attribute(ArtifactTypeDefinition.ARTIFACT_TYPE_ATTRIBUTE, "txt")).getFiles().getFiles());
            }

            @Override
            public BuildOperationDescriptor.Builder description() {
                return BuildOperationDescriptor.displayName("Transform lib-1.0.jar with JarToText").details(new ExecutePlannedTransformStepBuildOperationType.Details() {
                    public PlannedTransformStepIdentity getPlannedTransformStepIdentity() { return identity; }
                    public Class<?> getTransformActionClass() { return JarToText.class; }
                    public String getTransformerName() { return JarToText.class.getSimpleName(); }
                    public String getSubjectName() { return "lib-1.0.jar (org.example:lib:1.0)"; }
                });
            }
        });
        return files.get(0);
    }

    /**
     * Writes the names of a jar's entries into a text file.
     */
    public abstract static class JarToText implements TransformAction<TransformParameters.None> {
        @InputArtifact
        public abstract Provider<FileSystemLocation> getInputArtifact();

        @Override
        public void transform(TransformOutputs outputs) {
            File jar = getInputArtifact().get().getAsFile();
            try (java.util.jar.JarFile entries = new java.util.jar.JarFile(jar)) {
                Files.write(outputs.file(jar.getName() + ".txt").toPath(), Collections.list(entries.entries()).stream()
                    .map(JarEntry::getName).collect(java.util.stream.Collectors.toList()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /**
     * A line the build logs: Gradle hands it to the build operation it is logged in as that
     * operation's progress (its LoggingBuildOperationProgressBroadcaster, which the test fixture's
     * logging does not reach); the example hands it on as the broadcaster does.
     */
    public void log(String category, String message) {
        progress.emitNowForCurrent(new LogEvent(System.currentTimeMillis(), category, LogLevel.LIFECYCLE, message, null));
    }

    /**
     * Gradle's buildSrc build operation of the build at the path, as Gradle runs it before it
     * configures the projects (the test fixture has no buildSrc build to run within it).
     */
    public void buildBuildSrc(String buildPath) {
        gradle.getServices().get(BuildOperationRunner.class).run(new RunnableBuildOperation() {
            @Override
            public void run(BuildOperationContext context) {
                // Gradle identifies the buildSrc build's projects as it builds it.
                File dir = new File(rootProject.getProjectDir(), "buildSrc");
                progress.emitNowForCurrent(new org.gradle.initialization.ProjectsIdentifiedProgressDetails() {
                    @Override
                    public String getBuildPath() { return buildPath; }

                    @Override
                    public org.gradle.initialization.ProjectsIdentifiedProgressDetails.Project getRootProject() {
                        return new org.gradle.initialization.ProjectsIdentifiedProgressDetails.Project() {
                            @Override
                            public String getName() { return dir.getName(); }

                            @Override
                            public String getPath() { return ":"; }

                            @Override
                            public String getIdentityPath() { return buildPath; }

                            @Override
                            public String getProjectDir() { return dir.getAbsolutePath(); }

                            @Override
                            public String getBuildFile() { return new File(dir, "build.gradle").getAbsolutePath(); }

                            @Override
                            public java.util.Set<org.gradle.initialization.ProjectsIdentifiedProgressDetails.Project> getChildren() { return java.util.Collections.emptySet(); }
                        };
                    }
                });
                context.setResult(new org.gradle.initialization.buildsrc.BuildBuildSrcBuildOperationType.Result() { });
            }

            @Override
            public BuildOperationDescriptor.Builder description() {
                return BuildOperationDescriptor.displayName("Build buildSrc").details((org.gradle.initialization.buildsrc.BuildBuildSrcBuildOperationType.Details) () -> buildPath);
            }
        });
    }

    /**
     * Gradle's check of the configuration cache entry's fingerprint, which finds the root build's
     * entry invalid for the reason given.
     */
    public void checkConfigurationCacheFingerprint(String reason) {
        ConfigurationCacheCheckFingerprintBuildOperationType.BuildInvalidationReasons build = new ConfigurationCacheCheckFingerprintBuildOperationType.BuildInvalidationReasons() {
            public String getBuildPath() { return ":"; }
            public java.util.List<ConfigurationCacheCheckFingerprintBuildOperationType.FingerprintInvalidationReason> getInvalidationReasons() {
                return Collections.singletonList(() -> reason);
            }
        };
        gradle.getServices().get(BuildOperationRunner.class).run(new RunnableBuildOperation() {
            @Override
            public void run(BuildOperationContext context) {
                context.setResult(new ConfigurationCacheCheckFingerprintBuildOperationType.Result() {
                    public ConfigurationCacheCheckFingerprintBuildOperationType.CheckStatus getStatus() { return ConfigurationCacheCheckFingerprintBuildOperationType.CheckStatus.INVALID; }
                    public java.util.List<ConfigurationCacheCheckFingerprintBuildOperationType.BuildInvalidationReasons> getBuildInvalidationReasons() { return Collections.singletonList(build); }
                    public java.util.List<ConfigurationCacheCheckFingerprintBuildOperationType.ProjectInvalidationReasons> getProjectInvalidationReasons() { return Collections.emptyList(); }
                });
            }

            @Override
            public BuildOperationDescriptor.Builder description() {
                return BuildOperationDescriptor.displayName("Check configuration cache fingerprint")
                    .details(new ConfigurationCacheCheckFingerprintBuildOperationType.Details() { });
            }
        });
    }

    /**
     * Gradle's configuration cache operations of a build whose entry is not used: it stores the
     * build's configuration (of the size given), then loads it back to run the tasks, as Gradle 8
     * does; the entry's origin is this build.
     */
    public void storeAndLoadConfigurationCache(long size) {
        BuildOperationRunner runner = gradle.getServices().get(BuildOperationRunner.class);
        runner.run(new RunnableBuildOperation() {
            @Override
            public void run(BuildOperationContext context) {
                context.setResult((org.gradle.internal.configurationcache.ConfigurationCacheStoreBuildOperationType.Result) () -> size);
            }

            @Override
            public BuildOperationDescriptor.Builder description() {
                return BuildOperationDescriptor.displayName("Store configuration cache state")
                    .details(new org.gradle.internal.configurationcache.ConfigurationCacheStoreBuildOperationType.Details() { });
            }
        });
        runner.run(new RunnableBuildOperation() {
            @Override
            public void run(BuildOperationContext context) {
                context.setResult(new org.gradle.internal.configurationcache.ConfigurationCacheLoadBuildOperationType.Result() {
                    public long getCacheEntrySize() { return size; }
                    public String getOriginBuildInvocationId() { return gradle.getServices().get(org.gradle.internal.scan.scopeids.BuildScanScopeIds.class).getBuildInvocationId(); }
                });
            }

            @Override
            public BuildOperationDescriptor.Builder description() {
                return BuildOperationDescriptor.displayName("Load configuration cache state")
                    .details(new org.gradle.internal.configurationcache.ConfigurationCacheLoadBuildOperationType.Details() { });
            }
        });
    }

    /**
     * What a Java compilation of the task does that the plugin sees, as Gradle's compile task does
     * it (the test fixture can't run the compiler): the compiler's use of the Java toolchain (this
     * JVM) as the operation's progress, then Gradle's compile operation, whose result reports the
     * annotation processor that ran.
     */
    public void compileJava(String taskName) {
        progress.emitNowForCurrent(new DefaultJavaToolchainUsageProgressDetails(DefaultJavaToolchainUsageProgressDetails.JavaTool.COMPILER,
            JvmInstallationMetadata.from(new File(System.getProperty("java.home")), System.getProperty("java.version"), System.getProperty("java.vendor"),
                System.getProperty("java.runtime.name"), System.getProperty("java.runtime.version"), System.getProperty("java.vm.name"),
                System.getProperty("java.vm.version"), System.getProperty("java.vm.vendor"), System.getProperty("os.arch"))));
        ApiCompilerResult result = new ApiCompilerResult();
        AnnotationProcessorResult processor = new AnnotationProcessorResult(result.getAnnotationProcessingResult(), "org.example.GreetingProcessor");
        processor.setType(IncrementalAnnotationProcessorType.ISOLATING);
        processor.setExecutionTimeInMillis(12);
        result.getAnnotationProcessingResult().getAnnotationProcessorResults().add(processor);
        new CompileJavaBuildOperationReportingCompiler((TaskInternal) rootProject.getTasks().getByName(taskName), spec -> result,
            gradle.getServices().get(BuildOperationRunner.class)).execute(new DefaultJavaCompileSpec());
    }

    /**
     * Turns the build cache on, as "--build-cache" does, with the local cache in the project's
     * directory, and hands the settings' cache configuration to Gradle's build cache controller as
     * Gradle does once the settings are configured; the controller then finalizes it.
     */
    public void useLocalBuildCache() {
        gradle.getStartParameter().setBuildCacheEnabled(true);
        settings.getBuildCache().local(local -> local.setDirectory(new File(rootProject.getProjectDir(), "build-cache")));
        ((LifecycleAwareBuildCacheController) gradle.getServices().get(BuildCacheController.class))
            .configurationAvailable((BuildCacheConfigurationInternal) settings.getBuildCache());
    }

    /**
     * A configuration of the root project that takes {@code org.example:lib:1.0} from a Maven
     * repository in the project's directory, the module written there first.
     */
    public Configuration dependencyOnALocalRepository(String name) {
        return dependencyOn(name, writeLocalRepository().toURI());
    }

    /**
     * Writes the module {@code org.example:lib:1.0} (pom and jar) into a Maven repository in the
     * project's directory.
     */
    public File writeLocalRepository() {
        File repository = new File(rootProject.getProjectDir(), "repo");
        File module = new File(repository, "org/example/lib/1.0");
        module.mkdirs();
        try {
            Files.write(new File(module, "lib-1.0.pom").toPath(), ("<project><modelVersion>4.0.0</modelVersion><groupId>org.example</groupId>"
                + "<artifactId>lib</artifactId><version>1.0</version></project>").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(module, "lib-1.0.jar")))) {
            jar.putNextEntry(new JarEntry("lib.txt"));
            jar.write("lib".getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return repository;
    }

    /**
     * A configuration of the root project that takes {@code org.example:lib:1.0} from the Maven
     * repository at the address (a local server may serve it over plain HTTP).
     */
    public Configuration dependencyOn(String name, URI repository) {
        rootProject.getRepositories().maven(maven -> {
            maven.setUrl(repository);
            maven.setAllowInsecureProtocol(true);
        });
        Configuration configuration = rootProject.getConfigurations().create(name);
        rootProject.getDependencies().add(name, "org.example:lib:1.0");
        return configuration;
    }

    /**
     * A task standing for an Android connected test run: it writes the run's JUnit XML report, with
     * a passing, a failing and a skipped test, into its outputs. Its import task is registered as
     * an Android build registers it.
     */
    public void registerConnectedAndroidTest(String name) {
        File results = new File(rootProject.getProjectDir(), "build/outputs/androidTest-results/" + name);
        TaskProvider<Task> connected = rootProject.getTasks().register(name, t -> {
            t.getOutputs().dir(results);
            t.doLast(x -> {
                try {
                    Files.createDirectories(results.toPath());
                    Files.write(new File(results, "TEST-Pixel_7-app-debug.xml").toPath(), ANDROID_CONNECTED_REPORT.getBytes(StandardCharsets.UTF_8));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
        });
        ImportJUnitXmlReports.register(rootProject.getTasks(), connected, JUnitXmlDialect.ANDROID_CONNECTED);
    }

    /**
     * A Test task over the example's tests (com.torronix.example.greeting: a passing, a failing and
     * a skipped test). Gradle cannot fork its test workers here, so the task runs them in this JVM
     * through InProcessTestExecuter, set as Gradle's own hook (Test.setTestExecuter) is set.
     */
    public void registerTests(String name) {
        File classes;
        try {
            classes = new File(GreetingChecks.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        File results = new File(rootProject.getProjectDir(), "build/test-results/" + name);
        rootProject.getTasks().register(name, Test.class, test -> {
            test.setTestClassesDirs(rootProject.files(classes));
            test.setClasspath(rootProject.files(classes));
            test.include("com/torronix/example/**");
            test.useJUnitPlatform();
            test.getBinaryResultsDirectory().set(new File(results, "binary"));
            test.getReports().getJunitXml().getOutputLocation().set(results);
            test.getReports().getHtml().getOutputLocation().set(new File(rootProject.getProjectDir(), "build/reports/tests/" + name));
            results.mkdirs();
            try {
                Method setTestExecuter = Test.class.getDeclaredMethod("setTestExecuter", TestExecuter.class);
                setTestExecuter.setAccessible(true);
                setTestExecuter.invoke(test, new InProcessTestExecuter());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * A Test task over sample.retry.FlakySample, whose test fails on its first run and passes after,
     * with the plugin's {@code develocity { testRetry { ... } } } block set on it.
     */
    public void registerFlakyTests(String name, int maxRetries, boolean failOnPassedAfterRetry) {
        registerTests(name);
        Test test = (Test) rootProject.getTasks().getByName(name);
        test.setIncludes(Collections.singleton("sample/retry/**"));
        test.getExtensions().getByType(DevelocityTestConfiguration.class).testRetry(retry -> {
            retry.getMaxRetries().set(maxRetries);
            retry.getFailOnPassedAfterRetry().set(failOnPassedAfterRetry);
        });
    }

    /**
     * A Test task over the class files of sample.selection in the given directory, with
     * {@code develocity { predictiveTestSelection { enabled = true } } } set on it.
     */
    public void registerSelectedTests(String name, File classes) {
        registerTests(name);
        Test test = (Test) rootProject.getTasks().getByName(name);
        test.setTestClassesDirs(rootProject.files(classes));
        test.setClasspath(rootProject.files(classes));
        test.setIncludes(Collections.singleton("sample/selection/**"));
        test.getExtensions().getByType(DevelocityTestConfiguration.class).getPredictiveTestSelection().getEnabled().set(true);
    }

    private static final String ANDROID_CONNECTED_REPORT = "<?xml version='1.0' encoding='UTF-8' ?>\n"
        + "<testsuite name=\"com.example.app.MainActivityTest\" tests=\"3\" failures=\"1\" errors=\"0\" skipped=\"1\" time=\"1.75\" timestamp=\"2024-05-02T10:15:30\" hostname=\"localhost\">\n"
        + "  <properties>\n"
        + "    <property name=\"device\" value=\"Pixel_7(AVD) - 14\" />\n"
        + "    <property name=\"flavor\" value=\"\" />\n"
        + "    <property name=\"project\" value=\"app\" />\n"
        + "  </properties>\n"
        + "  <testcase name=\"opensMainScreen\" classname=\"com.example.app.MainActivityTest\" time=\"0.5\" />\n"
        + "  <testcase name=\"showsGreeting\" classname=\"com.example.app.MainActivityTest\" time=\"1.25\">\n"
        + "    <failure>java.lang.AssertionError: expected:&lt;Hello&gt; but was:&lt;Hi&gt;\n"
        + "\tat org.junit.Assert.fail(Assert.java:89)\n"
        + "\tat com.example.app.MainActivityTest.showsGreeting(MainActivityTest.java:31)\n"
        + "</failure>\n"
        + "  </testcase>\n"
        + "  <testcase name=\"rotatesScreen\" classname=\"com.example.app.MainActivityTest\" time=\"0\">\n"
        + "    <skipped />\n"
        + "  </testcase>\n"
        + "</testsuite>\n";

    /**
     * Writes the root project's build script and applies it to the project, as Gradle applies a
     * project's build script when it configures the project.
     */
    public void applyScript(String text) {
        File script = new File(rootProject.getProjectDir(), "build.gradle");
        try {
            Files.write(script.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        rootProject.apply(Collections.singletonMap("from", script));
    }

    /**
     * What Gradle does when the build is done: the plugin's end-of-build listener runs, within
     * Gradle's "Run build" operation, which finishes after it (Gradle 8 runs the whole build in it).
     */
    public void finish(Throwable failure) {
        gradle.getBuildListenerBroadcaster().projectsEvaluated(gradle);
        gradle.getServices().get(BuildOperationRunner.class).run(new RunnableBuildOperation() {
            @Override
            public void run(BuildOperationContext context) {
                gradle.getServices().get(GradleEnterprisePluginManager.class).buildFinished(failure);
                context.setResult(new RunBuildBuildOperationType.Result() { });
            }

            @Override
            public BuildOperationDescriptor.Builder description() {
                return BuildOperationDescriptor.displayName("Run build").details(new RunBuildBuildOperationType.Details() { });
            }
        });
    }

    /**
     * The events of a scan the stand-in server received, read back with the server's reader, as
     * their data.
     */
    public static List<Object> scanEvents(File scan) {
        List<Object> events = new ArrayList<>();
        KryoEventSerializer codec = new KryoEventSerializer();
        try (EventStreamReader reader = new KryoScanEventReader(new FileInputStream(scan), 1 << 20, size -> { })) {
            while (reader.readNext((metadata, data, type) -> events.add(codec.deserialize(data, type)))) {
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return events;
    }

    /**
     * What the Artifact Cache restore tool leaves in the Gradle user home when it has restored the
     * build's dependencies from an Edge before the build: the restore record, naming the Edge and
     * the hashes of the files' paths.
     */
    public static void restoreArtifacts(File gradleUserHome, String edgeLocation, String edgeUrl, Path... files) {
        Path record = RestoreRecordFiles.getDefault().forContentRoot(gradleUserHome.toPath());
        try {
            Files.createDirectories(record.getParent());
            Files.write(record, RestoreRecordCodec.encode(JsonMappers.getMapper().writeValueAsBytes(RestoreRecordImpl.newBuilder()
                .setEdge(RestoreRecordEdgeImpl.newBuilder().setLocationName(edgeLocation).setUrl(edgeUrl).build())
                .setTimestamp(Instant.now().toString())
                .addAllEntries(() -> Arrays.stream(files).map(file -> PathHashes.hash(file.toAbsolutePath())).iterator())
                .build())));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        File dir = Files.createTempDirectory("example-build").toFile();
        GradleBuildExample build;
        try (ScanServer server = new ScanServer(0, Files.createDirectories(dir.toPath().resolve("server")))) {
            build = run(dir, server);
        }
        // Gradle stops its services when it is done, the build's then the process's; their threads
        // would keep the example running.
        ProjectBuilderImpl.stop(build.rootProject);
        CompositeStoppable.stoppable(ProjectBuilderImpl.getGlobalServices()).stop();
    }

    /**
     * The example's build, "gradle hello compileJava test flakyTest connectedDebugAndroidTest broken": tests run (one
     * fails), a flaky test passes on retry, a JUnit XML report is imported, the last task fails the build,
     * and the scan is published to the server. The Artifact Cache restore tool has run before it, so the
     * plugin writes the project registry at the end of the build. The build is returned once done.
     */
    public static GradleBuildExample run(File dir, ScanServer server) {
        File gradleUserHome = new File(dir, "gradle-home");
        restoreArtifacts(gradleUserHome, "Frankfurt", "https://edge-fra.example.com",
            gradleUserHome.toPath().resolve("caches/modules-2/files-2.1/org.example/greeting/1.0/greeting-1.0.jar"));
        GradleBuildExample build = start(new File(dir, "project"), new File(dir, "gradle-home"), "hello", "test", "flakyTest", "connectedDebugAndroidTest", "broken");
        DevelocityConfiguration develocity = build.applyPlugin();
        develocity.getServer().set(server.baseUrl());
        develocity.getBuildScan().tag("example");
        build.buildBuildSrc(":buildSrc");
        build.rootProject.getPlugins().apply("base");
        // The script registers a listener of the build and a callback of its tasks, which runs on
        // the task it creates.
        build.applyScript("description = 'The example build'\n"
            + "gradle.projectsEvaluated { }\n"
            + "tasks.configureEach { }\n"
            + "tasks.create('scripted')\n");
        build.rootProject.getTasks().register("hello", t -> t.doLast(x -> {
            build.log(x.getClass().getName(), "Hello from the example build");
            // The base plugin's convention, which Gradle reports as deprecated, used twice.
            for (int i = 0; i < 2; i++) {
                x.getProject().getConvention().getPlugin(BasePluginConvention.class).getArchivesBaseName();
            }
        }));
        build.rootProject.getTasks().register("broken", t -> t.doLast(x -> {
            throw new IllegalStateException("The example's failing task");
        }));
        build.useLocalBuildCache();
        Configuration example = build.dependencyOnALocalRepository("example");
        example.resolve();
        build.resolveTransformedInPlannedStep(example);
        build.calculateTaskGraph("hello", "broken");
        build.checkConfigurationCacheFingerprint("file 'build.gradle' has changed");
        build.storeAndLoadConfigurationCache(2048);
        build.runTask("hello");
        // A compilation of Java sources, with its toolchain and an annotation processor.
        build.rootProject.getTasks().register("compileJava");
        build.runInTask("compileJava", () -> build.compileJava("compileJava"));
        build.registerTests("test");
        Throwable failure = null;
        try {
            build.runTask("test");
        } catch (RuntimeException e) {
            failure = e;
        }
        build.registerFlakyTests("flakyTest", 2, false);
        build.runTask("flakyTest");
        build.registerConnectedAndroidTest("connectedDebugAndroidTest");
        build.runTask("connectedDebugAndroidTest");
        build.runTask("connectedDebugAndroidTestImportJUnitXmlReports");
        try {
            build.runTask("broken");
        } catch (RuntimeException e) {
            failure = e;
        }
        build.finish(failure);
        return build;
    }
}
