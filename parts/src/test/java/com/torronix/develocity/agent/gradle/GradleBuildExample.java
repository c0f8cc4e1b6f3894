package com.torronix.develocity.agent.gradle;

import com.torronix.stubs.scanserver.ScanServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.Arrays;

import org.gradle.api.Project;
import org.gradle.api.artifacts.Configuration;
import org.gradle.api.initialization.Settings;
import org.gradle.api.internal.GradleInternal;
import org.gradle.api.internal.TaskInternal;
import org.gradle.api.internal.tasks.execution.ExecuteTaskBuildOperationDetails;
import org.gradle.execution.plan.LocalTaskNode;
import org.gradle.initialization.SettingsLocation;
import org.gradle.initialization.SettingsProcessor;
import org.gradle.internal.enterprise.core.GradleEnterprisePluginManager;
import org.gradle.internal.operations.BuildOperationContext;
import org.gradle.internal.operations.BuildOperationDescriptor;
import org.gradle.internal.operations.BuildOperationRunner;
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

    private GradleBuildExample(File projectDir, File gradleUserHome, String... requestedTasks) {
        projectDir.mkdirs();
        this.rootProject = ProjectBuilder.builder().withProjectDir(projectDir).withGradleUserHomeDir(gradleUserHome).build();
        this.gradle = (GradleInternal) rootProject.getGradle();
        // The tasks named on the command line.
        gradle.getStartParameter().setTaskNames(Arrays.asList(requestedTasks));
        // Gradle starts forwarding build operations to the plugin when the build starts.
        gradle.getServices().get(BuildOperationNotificationValve.class).start();
        this.settings = gradle.getServices().get(SettingsProcessor.class)
            .process(gradle, new SettingsLocation(projectDir, null), gradle.getClassLoaderScope(), gradle.getStartParameter())
            .getSettings();
    }

    public static GradleBuildExample start(File projectDir, File gradleUserHome, String... requestedTasks) {
        return new GradleBuildExample(projectDir, gradleUserHome, requestedTasks);
    }

    /**
     * Applies the plugin to the settings, then loads the projects as Gradle does after the
     * settings: the root project actions (the plugin's extension and tasks) run.
     */
    public DevelocityConfiguration applyPlugin() {
        settings.getPlugins().apply("com.torronix.develocity");
        gradle.getBuildListenerBroadcaster().projectsLoaded(gradle);
        return settings.getExtensions().getByType(DevelocityConfiguration.class);
    }

    /**
     * Runs the task's actions inside the build operation Gradle runs a task in, so the plugin is
     * notified of it as in a real build; a failing action fails the operation and is thrown.
     */
    public void runTask(String name) {
        TaskInternal task = (TaskInternal) rootProject.getTasks().getByName(name);
        gradle.getServices().get(BuildOperationRunner.class).run(new RunnableBuildOperation() {
            @Override
            public void run(BuildOperationContext context) {
                task.getActions().forEach(action -> action.execute(task));
            }

            @Override
            public BuildOperationDescriptor.Builder description() {
                return BuildOperationDescriptor.displayName("Task " + task.getIdentityPath())
                    .details(new ExecuteTaskBuildOperationDetails(new LocalTaskNode(task, null, node -> null)));
            }
        });
    }

    /**
     * A configuration of the root project that takes {@code org.example:lib:1.0} from a Maven
     * repository in the project's directory, the module written there first.
     */
    public Configuration dependencyOnALocalRepository(String name) {
        File module = new File(rootProject.getProjectDir(), "repo/org/example/lib/1.0");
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
        rootProject.getRepositories().maven(repository -> repository.setUrl(new File(rootProject.getProjectDir(), "repo").toURI()));
        Configuration configuration = rootProject.getConfigurations().create(name);
        rootProject.getDependencies().add(name, "org.example:lib:1.0");
        return configuration;
    }

    /**
     * What Gradle does when the build is done: the plugin's end-of-build listener runs.
     */
    public void finish(Throwable failure) {
        gradle.getBuildListenerBroadcaster().projectsEvaluated(gradle);
        gradle.getServices().get(GradleEnterprisePluginManager.class).buildFinished(failure);
    }

    public static void main(String[] args) throws Exception {
        File dir = Files.createTempDirectory("example-build").toFile();
        try (ScanServer server = new ScanServer(0, Files.createDirectories(dir.toPath().resolve("server")))) {
            run(dir, server);
        }
    }

    /**
     * The example's build, "gradle hello broken": one task passes, the other fails the build, and
     * the scan is published to the server.
     */
    public static void run(File dir, ScanServer server) {
        GradleBuildExample build = start(new File(dir, "project"), new File(dir, "gradle-home"), "hello", "broken");
        DevelocityConfiguration develocity = build.applyPlugin();
        develocity.getServer().set(server.baseUrl());
        develocity.getBuildScan().tag("example");
        build.rootProject.getTasks().register("hello", t -> t.doLast(x -> System.out.println("Hello from the example build")));
        build.rootProject.getTasks().register("broken", t -> t.doLast(x -> {
            throw new IllegalStateException("The example's failing task");
        }));
        build.dependencyOnALocalRepository("example").resolve();
        build.runTask("hello");
        Throwable failure = null;
        try {
            build.runTask("broken");
        } catch (RuntimeException e) {
            failure = e;
        }
        build.finish(failure);
    }
}
