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
import com.torronix.stubs.scanserver.ScanServer;

import java.io.File;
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
import java.util.Arrays;
import java.util.Collections;

import org.gradle.api.Project;
import org.gradle.api.artifacts.Configuration;
import org.gradle.api.Task;
import org.gradle.api.initialization.Settings;
import org.gradle.api.internal.GradleInternal;
import org.gradle.api.internal.SettingsInternal;
import org.gradle.caching.configuration.internal.BuildCacheConfigurationInternal;
import org.gradle.caching.internal.controller.BuildCacheController;
import org.gradle.caching.internal.controller.impl.LifecycleAwareBuildCacheController;
import org.gradle.api.internal.TaskInternal;
import org.gradle.api.internal.tasks.execution.ExecuteTaskBuildOperationDetails;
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
import org.gradle.testfixtures.ProjectBuilder;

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
        this.rootProject = ProjectBuilder.builder().withProjectDir(projectDir).withGradleUserHomeDir(gradleUserHome).build();
        this.gradle = (GradleInternal) rootProject.getGradle();
        // The tasks named on the command line.
        gradle.getStartParameter().setTaskNames(Arrays.asList(requestedTasks));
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
                work.run();
            }

            @Override
            public BuildOperationDescriptor.Builder description() {
                return BuildOperationDescriptor.displayName("Task " + task.getIdentityPath())
                    .details(new ExecuteTaskBuildOperationDetails(new LocalTaskNode(task, null, node -> null)));
            }
        });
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
     * What Gradle does when the build is done: the plugin's end-of-build listener runs.
     */
    public void finish(Throwable failure) {
        gradle.getBuildListenerBroadcaster().projectsEvaluated(gradle);
        gradle.getServices().get(GradleEnterprisePluginManager.class).buildFinished(failure);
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
        try (ScanServer server = new ScanServer(0, Files.createDirectories(dir.toPath().resolve("server")))) {
            run(dir, server);
        }
    }

    /**
     * The example's build, "gradle hello test flakyTest connectedDebugAndroidTest broken": tests run (one
     * fails), a flaky test passes on retry, a JUnit XML report is imported, the last task fails the build,
     * and the scan is published to the server. The Artifact Cache restore tool has run before it, so the
     * plugin writes the project registry at the end of the build.
     */
    public static void run(File dir, ScanServer server) {
        File gradleUserHome = new File(dir, "gradle-home");
        restoreArtifacts(gradleUserHome, "Frankfurt", "https://edge-fra.example.com",
            gradleUserHome.toPath().resolve("caches/modules-2/files-2.1/org.example/greeting/1.0/greeting-1.0.jar"));
        GradleBuildExample build = start(new File(dir, "project"), new File(dir, "gradle-home"), "hello", "test", "flakyTest", "connectedDebugAndroidTest", "broken");
        DevelocityConfiguration develocity = build.applyPlugin();
        develocity.getServer().set(server.baseUrl());
        develocity.getBuildScan().tag("example");
        build.rootProject.getPlugins().apply("base");
        build.applyScript("description = 'The example build'\n");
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
        build.dependencyOnALocalRepository("example").resolve();
        build.runTask("hello");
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
    }
}
