/*
 * Runs a small Gradle build with the scan plugin against a local ScanServer, reads the one scan
 * that build publishes from the `.scan` file in the server directory, and checks which events it
 * holds, how many there are, and how their ids link them. Examples are start events paired with
 * finish events, usages pointing at notices, and executions pointing at tasks. Most tests share
 * one fixed build through exampleScan. Others script their own build inline, in this order: start,
 * applyPlugin, set the server URL, run the build's actions, then finish. Only after that is the
 * scan file read. Each lookup filters the decoded list by event class and fails with the whole
 * list as its message, so a missing event shows what was captured.
 */
package com.torronix.develocity.agent.gradle;

import com.torronix.scan.eventmodel.AnnotationProcessorExecutionData_1_0;
import com.torronix.scan.eventmodel.BuildAgent_1_0;
import com.torronix.scan.eventmodel.BuildModes_1_1;
import com.torronix.scan.eventmodel.BuildSrcBuildFinished_1_0;
import com.torronix.scan.eventmodel.BuildSrcBuildStarted_1_1;
import com.torronix.scan.eventmodel.CollectionCallbackData_1_0;
import com.torronix.scan.eventmodel.ConfigurationCacheCheckFingerprintFinished_1_0;
import com.torronix.scan.eventmodel.ConfigurationCacheCheckFingerprintStarted_1_0;
import com.torronix.scan.eventmodel.ConfigurationCacheLoadFinished_1_1;
import com.torronix.scan.eventmodel.ConfigurationCacheLoadStarted_1_0;
import com.torronix.scan.eventmodel.ConfigurationCacheStoreFinished_1_1;
import com.torronix.scan.eventmodel.ConfigurationCacheStoreStarted_1_0;
import com.torronix.scan.eventmodel.DeprecatedUsageTraceData_1_1;
import com.torronix.scan.eventmodel.DeprecatedUsage_1_1;
import com.torronix.scan.eventmodel.DeprecationNotice_1_1;
import com.torronix.scan.eventmodel.EvaluateSettingsFinished_1_0;
import com.torronix.scan.eventmodel.FileRefRoots_1_0;
import com.torronix.scan.eventmodel.LifecycleListenerExecutionFinished_1_0;
import com.torronix.scan.eventmodel.LifecycleListenerExecutionStarted_1_0;
import com.torronix.scan.eventmodel.LoadProjectsFinished_1_0;
import com.torronix.scan.eventmodel.LoadProjectsStarted_1_0;
import com.torronix.scan.eventmodel.ProjectStructure_1_2;
import com.torronix.scan.eventmodel.ScriptApplicationFinished_1_0;
import com.torronix.scan.eventmodel.ScriptCompilationStarted_1_0;
import com.torronix.scan.eventmodel.ProjectsLoadedExecutionFinished_1_0;
import com.torronix.scan.eventmodel.ProjectsLoadedExecutionStarted_1_0;
import com.torronix.scan.eventmodel.ResourceUsage_2_0;
import com.torronix.scan.eventmodel.TestOutput_1_0;
import com.torronix.scan.eventmodel.collectioncallback.CollectionCallbackParticipantRefType_1;
import com.torronix.scan.eventmodel.configuration.ConfigurationCacheCheckFingerprintStatus_1;
import com.torronix.scan.eventmodel.fileref.FileRefRootType_1;
import com.torronix.scan.eventmodel.listener.UserCodeApplicationRefType_1;
import com.torronix.scan.eventmodel.fileref.FileRef_1_0;
import com.torronix.scan.eventmodel.plugin.PluginCodeSourceType_1;
import com.torronix.scan.eventmodel.java.JavaToolchainUsage_1_0;
import com.torronix.scan.eventmodel.java.JavaToolchain_1_0;
import com.torronix.scan.eventmodel.TaskRealizationStarted_1_1;
import com.torronix.scan.eventmodel.TaskStarted_1_6;
import com.torronix.scan.eventmodel.configuration.ConfigurationRefType_1;
import com.torronix.scan.model.event.LoggingSettings;
import com.torronix.scan.model.event.Type;
import com.torronix.scan.eventmodel.project.Project_2_2;
import com.torronix.scan.eventmodel.OutputLogEvent_1_2;
import com.torronix.scan.eventmodel.PluginApplicationFinished_1_0;
import com.torronix.scan.eventmodel.PluginApplicationStarted_1_0;
import com.torronix.scan.eventmodel.UserLink_1_0;
import com.torronix.scan.eventmodel.UserNamedValue_1_0;
import com.torronix.scan.eventmodel.UserTag_1_0;
import com.torronix.scan.plugin.BuildScanException;
import com.torronix.stubs.scanserver.ScanServer;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.gradle.api.plugins.BasePluginConvention;
import org.gradle.internal.DisplayName;
import org.gradle.internal.Describables;
import org.gradle.internal.code.UserCodeApplicationContext;
import org.gradle.internal.code.UserCodeSource;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import sample.buildsrc.BuildSrcPlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * What the capturers hung on the operation listener put in the example build's published scan.
 */
class GradleCaptureTest {

    /**
     * JUnit gives each test method a fresh temporary directory. The project, gradle-home and
     * server directories all sit under it, so a scan file found in `dir/server` can only come from
     * the current test's build.
     */
    @TempDir
    File dir;

    @Test
    void theBuildsOutputLinesAreInTheScan() throws Exception {
        // Runs the shared example build and decodes its single scan; scanOf fails first if the
        // build published no scan or more than one.
        List<Object> events = exampleScan();

        // The message must match exactly. The first matching line is taken, and if none exists the
        // whole event list becomes the failure message.
        OutputLogEvent_1_2 line = events.stream().filter(OutputLogEvent_1_2.class::isInstance).map(OutputLogEvent_1_2.class::cast)
            .filter(e -> e.message.equals("Hello from the example build")).findFirst().orElseThrow(() -> new AssertionError(events));
        assertEquals("LIFECYCLE", line.common.logLevel);
        // A null failureId means the line is not tied to any build failure.
        assertNull(line.failureId);
    }

    @Test
    void theSettingsEvaluationTheProjectsAndTheirLoadingAreInTheScan() throws Exception {
        List<Object> events = exampleScan();

        // Settings are evaluated once, so a second finished event would mean the capturer reported
        // the same evaluation twice.
        assertEquals(1, events.stream().filter(EvaluateSettingsFinished_1_0.class::isInstance).count(), events.toString());
        LoadProjectsStarted_1_0 loading = events.stream().filter(LoadProjectsStarted_1_0.class::isInstance).map(LoadProjectsStarted_1_0.class::cast)
            .findFirst().orElseThrow(() -> new AssertionError(events));
        assertEquals(":", loading.buildPath);
        // Start and finish events are paired only by a shared id. Finding a finish with the id of
        // the start proves the operation was closed, not just opened.
        assertTrue(events.stream().anyMatch(e -> e instanceof LoadProjectsFinished_1_0 && ((LoadProjectsFinished_1_0) e).id == loading.id), events.toString());
        ProjectsLoadedExecutionStarted_1_0 listeners = events.stream().filter(ProjectsLoadedExecutionStarted_1_0.class::isInstance).map(ProjectsLoadedExecutionStarted_1_0.class::cast)
            .findFirst().orElseThrow(() -> new AssertionError(events));
        assertTrue(events.stream().anyMatch(e -> e instanceof ProjectsLoadedExecutionFinished_1_0 && ((ProjectsLoadedExecutionFinished_1_0) e).id == listeners.id), events.toString());
        FileRefRoots_1_0 roots = events.stream().filter(FileRefRoots_1_0.class::isInstance).map(FileRefRoots_1_0.class::cast)
            .findFirst().orElseThrow(() -> new AssertionError(events));
        // The workspace root is the absolute path of `dir/project`, and the file refs checked
        // below are relative to it. The root project's directory is therefore the empty path, and
        // its build file is just "build.gradle".
        assertEquals(new File(dir, "project").getAbsolutePath(), roots.rootPaths.get(FileRefRootType_1.WORKSPACE));
        ProjectStructure_1_2 structure = events.stream().filter(ProjectStructure_1_2.class::isInstance).map(ProjectStructure_1_2.class::cast)
            .findFirst().orElseThrow(() -> new AssertionError(events));
        // The first entry in the structure's project list is taken as the root and cast to the
        // concrete project type so its path and file refs can be read.
        Project_2_2 root = (Project_2_2) structure.projects.get(0);
        assertEquals(":", root.projectPath);
        assertEquals(new FileRef_1_0(FileRefRootType_1.WORKSPACE, ""), root.projectDir);
        assertEquals(new FileRef_1_0(FileRefRootType_1.WORKSPACE, "build.gradle"), root.buildFile);
    }

    @Test
    void theBuildSrcBuildIsInTheScan() throws Exception {
        List<Object> events = exampleScan();

        BuildSrcBuildStarted_1_1 started = events.stream().filter(BuildSrcBuildStarted_1_1.class::isInstance).map(BuildSrcBuildStarted_1_1.class::cast)
            .findFirst().orElseThrow(() -> new AssertionError(events));
        // The buildSrc build is reported under its own build path, separate from the root build's
        // ":".
        assertEquals(":buildSrc", started.buildPath);
        assertTrue(events.stream().anyMatch(e -> e instanceof BuildSrcBuildFinished_1_0 && ((BuildSrcBuildFinished_1_0) e).id == started.id), events.toString());
    }

    @Test
    void theConfigurationCacheCheckStoreAndLoadAreInTheScanWithTheirEntryAndWhyItWasInvalid() throws Exception {
        List<Object> events = exampleScan();

        // The shared build stores the configuration cache entry once and loads it once, and each
        // operation must show up exactly once with a successful finish.
        assertEquals(1, events.stream().filter(ConfigurationCacheStoreStarted_1_0.class::isInstance).count(), events.toString());
        ConfigurationCacheStoreFinished_1_1 stored = events.stream().filter(ConfigurationCacheStoreFinished_1_1.class::isInstance)
            .map(ConfigurationCacheStoreFinished_1_1.class::cast).findFirst().orElseThrow(() -> new AssertionError(events));
        // The expected size is whatever the example build reports for the entry; the test only
        // checks that store and load report the same size.
        assertEquals(2048, stored.result.cacheEntrySize);
        assertNull(stored.failureId);
        assertEquals(1, events.stream().filter(ConfigurationCacheLoadStarted_1_0.class::isInstance).count(), events.toString());
        ConfigurationCacheLoadFinished_1_1 loaded = events.stream().filter(ConfigurationCacheLoadFinished_1_1.class::isInstance)
            .map(ConfigurationCacheLoadFinished_1_1.class::cast).findFirst().orElseThrow(() -> new AssertionError(events));
        assertEquals(2048, loaded.result.cacheEntrySize);
        // A loaded entry must name the build invocation that stored it, so an empty id means the
        // capturer lost that link.
        assertFalse(loaded.result.originBuildInvocationId.isEmpty());
        assertNull(loaded.failureId);
        assertEquals(1, events.stream().filter(ConfigurationCacheCheckFingerprintStarted_1_0.class::isInstance).count(), events.toString());
        ConfigurationCacheCheckFingerprintFinished_1_0 check = events.stream().filter(ConfigurationCacheCheckFingerprintFinished_1_0.class::isInstance)
            .map(ConfigurationCacheCheckFingerprintFinished_1_0.class::cast).findFirst().orElseThrow(() -> new AssertionError(events));
        // get(0) throws IndexOutOfBoundsException rather than an assertion error if the check
        // reported no build-level reasons. The one reason expected is for the root build ":".
        assertEquals(ConfigurationCacheCheckFingerprintStatus_1.INVALID, check.status);
        assertEquals(":", check.buildInvalidationReasons.get(0).buildPath);
        assertEquals(Collections.singletonList("file 'build.gradle' has changed"), check.buildInvalidationReasons.get(0).invalidationReasons);
        // The change is reported at build level only, so no project-level reasons may appear.
        assertTrue(check.projectInvalidationReasons.isEmpty());
    }

    @Test
    void aDeprecatedUsageIsInTheScanOnceWithItsNotice() throws Exception {
        List<Object> events = exampleScan();

        // Notices are matched by the leading sentence of their message, so extra text after it in
        // the notice does not matter.
        List<DeprecationNotice_1_1> notices = events.stream().filter(DeprecationNotice_1_1.class::isInstance).map(DeprecationNotice_1_1.class::cast)
            .filter(e -> e.message.startsWith("The org.gradle.api.plugins.Convention type has been deprecated.")).collect(Collectors.toList());
        assertEquals(1, notices.size(), events.toString());
        assertEquals("USER_CODE_DIRECT", notices.get(0).type);
        // Usages point at their notice through its id. Filtering on that id finds every usage of
        // this one deprecation.
        List<DeprecatedUsage_1_1> usages = events.stream().filter(DeprecatedUsage_1_1.class::isInstance).map(DeprecatedUsage_1_1.class::cast)
            .filter(e -> e.notice == notices.get(0).id).collect(Collectors.toList());
        // Used twice from the same place: the same usage.
        assertEquals(1, usages.size(), events.toString());
        // A usage refers to its stack trace only through fragment ids, and the trace data event
        // maps those ids to the fragments.
        assertFalse(usages.get(0).stackTraceFragments.isEmpty());
        // The fragments it points at are in the scan's trace data.
        DeprecatedUsageTraceData_1_1 traces = events.stream().filter(DeprecatedUsageTraceData_1_1.class::isInstance).map(DeprecatedUsageTraceData_1_1.class::cast)
            .findFirst().orElseThrow(() -> new AssertionError(events));
        // containsAll on the map's key set checks that every fragment id the usage refers to was
        // written into the trace data. A missing one would be a dangling reference in the scan.
        assertTrue(traces.stackTraceFragments.keySet().containsAll(usages.get(0).stackTraceFragments), traces.toString());
    }

    @Test
    void aDeprecatedUsageInABuildFinishedActionHasItsTraceInTheScan() throws Exception {
        List<Object> events;
        // This test builds its own project instead of the shared example, so it needs the plugin,
        // the server URL and the base plugin set up by hand.
        try (ScanServer scanServer = new ScanServer(0, new File(dir, "server").toPath())) {
            GradleBuildExample build = GradleBuildExample.start(new File(dir, "project"), new File(dir, "gradle-home"));
            DevelocityConfiguration develocity = build.applyPlugin();
            develocity.getServer().set(scanServer.baseUrl());
            build.rootProject.getPlugins().apply("base");
            // The deprecated Convention lookup runs inside the buildFinished action, so the
            // deprecation happens during finish, after every other capture in the build.
            develocity.getBuildScan().buildFinished(result -> build.rootProject.getConvention().getPlugin(BasePluginConvention.class));
            build.finish(null);
            // Only the first `.scan` file is taken. Unlike scanOf, nothing checks that exactly one
            // was written, and an empty listing throws ArrayIndexOutOfBoundsException.
            events = GradleBuildExample.scanEvents(new File(dir, "server").listFiles((d, name) -> name.endsWith(".scan"))[0]);
        }

        // Fragment ids are gathered from every usage in the scan, since the action's usage is the
        // only one this build produces.
        List<Long> fragments = events.stream().filter(DeprecatedUsage_1_1.class::isInstance)
            .flatMap(e -> ((DeprecatedUsage_1_1) e).stackTraceFragments.stream()).collect(Collectors.toList());
        assertFalse(fragments.isEmpty(), events.toString());
        DeprecatedUsageTraceData_1_1 traces = events.stream().filter(DeprecatedUsageTraceData_1_1.class::isInstance).map(DeprecatedUsageTraceData_1_1.class::cast)
            .findFirst().orElseThrow(() -> new AssertionError(events));
        assertTrue(traces.stackTraceFragments.keySet().containsAll(fragments), traces.toString());
    }

    @Test
    void theBuildScriptAppliedAndItsCompilationAreInTheScan() throws Exception {
        List<Object> events = exampleScan();

        ScriptApplicationFinished_1_0 applied = events.stream().filter(ScriptApplicationFinished_1_0.class::isInstance).map(ScriptApplicationFinished_1_0.class::cast)
            .findFirst().orElseThrow(() -> new AssertionError(events));
        // The compilation event names its script application through applicationId, which ties the
        // compile step to the finished application found above.
        assertTrue(events.stream().anyMatch(e -> e instanceof ScriptCompilationStarted_1_0 && ((ScriptCompilationStarted_1_0) e).applicationId == applied.id), events.toString());
    }

    @Test
    void thePluginsAppliedAreInTheScan() throws Exception {
        List<Object> events = exampleScan();

        // The plugin under test is found by its own class name among all applied plugins. It must
        // have been applied to the settings of the root build.
        PluginApplicationStarted_1_0 applied = events.stream().filter(PluginApplicationStarted_1_0.class::isInstance).map(PluginApplicationStarted_1_0.class::cast)
            .filter(e -> e.pluginClassName.equals(DevelocityPlugin.class.getName())).findFirst().orElseThrow(() -> new AssertionError(events));
        assertEquals("settings", applied.targetType);
        assertEquals(":", applied.buildPath);
        // The inferred id is the plugin id the capture worked out for this class, not one passed
        // in by the test.
        assertEquals("com.torronix.develocity", applied.inferredId);
        assertTrue(events.stream().anyMatch(e -> e instanceof PluginApplicationFinished_1_0 && ((PluginApplicationFinished_1_0) e).id == applied.id), events.toString());
    }

    @Test
    void aPluginOfTheBuildSrcBesideTheSettingsIsInTheScanAsBuildSrc() throws Exception {
        List<Object> events;
        try (ScanServer scanServer = new ScanServer(0, new File(dir, "server").toPath())) {
            GradleBuildExample build = GradleBuildExample.start(new File(dir, "project"), new File(dir, "gradle-home"));
            build.applyPlugin().getServer().set(scanServer.baseUrl());
            // The plugin's class loaded from the buildSrc build's classes beside the settings.
            Path classes = new File(dir, "project/buildSrc/build/classes/java/main").toPath();
            // The class file's resource name comes from the binary name by turning each dot into a
            // slash and adding the `.class` suffix.
            String file = BuildSrcPlugin.class.getName().replace('.', '/') + ".class";
            // Files.copy does not create parent directories, so the package directories must exist
            // first.
            Files.createDirectories(classes.resolve(file).getParent());
            // The leading slash makes the resource path absolute from the classpath root. The copy
            // would throw if the target existed, which cannot happen in the fresh temporary
            // directory.
            Files.copy(BuildSrcPlugin.class.getResourceAsStream("/" + file), classes.resolve(file));
            // The loader reads only from the copied classes directory and uses the test's own
            // loader as parent.
            ClassLoader buildSrc = new URLClassLoader(new URL[] {classes.toUri().toURL()}, getClass().getClassLoader()) {
                @Override
                protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    // Only BuildSrcPlugin is defined from the copied file instead of going to the
                    // parent first. Otherwise the parent would return the test classpath's copy
                    // and the class would not come from the buildSrc location. Every other name
                    // still goes to the parent, so the Gradle API types the plugin uses stay the
                    // same ones the build uses.
                    return name.equals(BuildSrcPlugin.class.getName()) ? findClass(name) : super.loadClass(name, resolve);
                }
            };
            // Applying the plugin by its Class object lets the capture see where that class was
            // loaded from.
            build.rootProject.getPluginManager().apply(buildSrc.loadClass(BuildSrcPlugin.class.getName()));
            build.finish(null);
            events = GradleBuildExample.scanEvents(new File(dir, "server").listFiles((d, name) -> name.endsWith(".scan"))[0]);
        }

        PluginApplicationStarted_1_0 applied = events.stream().filter(PluginApplicationStarted_1_0.class::isInstance).map(PluginApplicationStarted_1_0.class::cast)
            .filter(e -> e.pluginClassName.equals(BuildSrcPlugin.class.getName())).findFirst().orElseThrow(() -> new AssertionError(events));
        // The plugin's origin must be classed as buildSrc because its class came from the buildSrc
        // output directory.
        assertEquals(PluginCodeSourceType_1.BUILD_SRC, applied.codeSourceType);
    }

    @Test
    void theJavaToolchainAndAnnotationProcessorOfTheCompileTaskAreInTheScan() throws Exception {
        List<Object> events = exampleScan();

        // The compile task's id links the toolchain usage and the annotation processor execution
        // checked below.
        long task = events.stream().filter(TaskStarted_1_6.class::isInstance).map(TaskStarted_1_6.class::cast)
            .filter(e -> e.path.equals(":compileJava")).map(e -> e.id).findFirst().orElseThrow(() -> new AssertionError(events));
        JavaToolchain_1_0 toolchain = events.stream().filter(JavaToolchain_1_0.class::isInstance).map(JavaToolchain_1_0.class::cast)
            .findFirst().orElseThrow(() -> new AssertionError(events));
        // The expected toolchain is the JVM running this test, so version and architecture are
        // compared with its system properties rather than fixed strings.
        assertEquals(System.getProperty("java.version"), toolchain.javaVersion);
        assertEquals(System.getProperty("os.arch"), toolchain.architecture);
        JavaToolchainUsage_1_0 usage = events.stream().filter(JavaToolchainUsage_1_0.class::isInstance).map(JavaToolchainUsage_1_0.class::cast)
            .findFirst().orElseThrow(() -> new AssertionError(events));
        // The usage ties the task id and the toolchain id together and names the tool that the
        // task used.
        assertEquals(task, usage.task);
        assertEquals(toolchain.id, usage.toolchain);
        assertEquals("JavaCompiler", usage.toolName);
        // The first Type event is taken as the annotation processor. This relies on the example
        // build declaring only one processor type.
        Type processor = events.stream().filter(Type.class::isInstance).map(Type.class::cast)
            .findFirst().orElseThrow(() -> new AssertionError(events));
        assertEquals("org.example.GreetingProcessor", processor.className);
        assertEquals("ISOLATING", processor.type);
        AnnotationProcessorExecutionData_1_0 executions = events.stream().filter(AnnotationProcessorExecutionData_1_0.class::isInstance)
            .map(AnnotationProcessorExecutionData_1_0.class::cast).findFirst().orElseThrow(() -> new AssertionError(events));
        // There is exactly one execution, and it points at both the processor's id and the compile
        // task's id.
        assertEquals(1, executions.executions.size());
        assertEquals(processor.id, executions.executions.get(0).annotationProcessor);
        assertEquals(task, executions.executions.get(0).task);
        // The duration must come through unchanged from what the example build reports.
        assertEquals(12, executions.executions.get(0).duration);
    }

    @Test
    void theScriptsListenerAndCollectionCallbackAreInTheScanAsTheScripts() throws Exception {
        List<Object> events = exampleScan();

        // The id of the first finished script application stands for the build script when
        // matching the listener's registrant and the callback's participants.
        long script = events.stream().filter(ScriptApplicationFinished_1_0.class::isInstance).map(e -> ((ScriptApplicationFinished_1_0) e).id)
            .findFirst().orElseThrow(() -> new AssertionError(events));
        // The listener is picked by where it was registered and by its registrant. That registrant
        // must be a script whose id is the script application's id, so a listener credited to a
        // plugin would not match.
        LifecycleListenerExecutionStarted_1_0 listener = events.stream().filter(LifecycleListenerExecutionStarted_1_0.class::isInstance)
            .map(LifecycleListenerExecutionStarted_1_0.class::cast).filter(e -> e.registrationPoint.equals("Gradle.projectsEvaluated"))
            .filter(e -> e.registrant.type == UserCodeApplicationRefType_1.SCRIPT && e.registrant.id == script)
            .findFirst().orElseThrow(() -> new AssertionError(events));
        assertTrue(events.stream().anyMatch(e -> e instanceof LifecycleListenerExecutionFinished_1_0 && ((LifecycleListenerExecutionFinished_1_0) e).id == listener.id), events.toString());
        CollectionCallbackData_1_0 callbacks = events.stream().filter(CollectionCallbackData_1_0.class::isInstance).map(CollectionCallbackData_1_0.class::cast)
            .findFirst().orElseThrow(() -> new AssertionError(events));
        // A collection callback counts as the script's only if some participant has the SCRIPT
        // type and the same id.
        assertTrue(callbacks.participants.stream().anyMatch(p -> p.type == CollectionCallbackParticipantRefType_1.SCRIPT && p.id == script), callbacks.toString());
    }

    @Test
    void aListenerOfUserCodeAppliedBeforeTheCaptureStartedGivesNoEventsAndTheScanIsPublished() throws Exception {
        List<Object> events;
        try (ScanServer scanServer = new ScanServer(0, new File(dir, "server").toPath())) {
            GradleBuildExample build = GradleBuildExample.start(new File(dir, "project"), new File(dir, "gradle-home"));
            // Applied before the plugin, as an init script is.
            build.gradle.getServices().get(UserCodeApplicationContext.class).apply(new UserCodeSource() {
                @Override
                public DisplayName getDisplayName() {
                    return Describables.of("init script");
                }

                @Override
                public String getPluginId() {
                    // A null plugin id marks this source as not coming from a plugin.
                    return null;
                }
            }, id -> build.gradle.projectsEvaluated(gradle -> { }));
            build.applyPlugin().getServer().set(scanServer.baseUrl());
            build.finish(null);
            // Reaching a scan file and decoding it shows the build still published even though its
            // listener had no known registrant.
            events = GradleBuildExample.scanEvents(new File(dir, "server").listFiles((d, name) -> name.endsWith(".scan"))[0]);
        }

        // Every listener start must be credited to a plugin, so none may be attributed to the
        // earlier code. allMatch is also true when there are no such events.
        assertTrue(events.stream().filter(LifecycleListenerExecutionStarted_1_0.class::isInstance).map(LifecycleListenerExecutionStarted_1_0.class::cast)
            .allMatch(e -> e.registrant.type == UserCodeApplicationRefType_1.PLUGIN), events.toString());
    }

    @Test
    void theBuildModesOfTheStartParameterAreInTheScan() throws Exception {
        List<Object> events;
        try (ScanServer scanServer = new ScanServer(0, new File(dir, "server").toPath())) {
            GradleBuildExample build = GradleBuildExample.start(new File(dir, "project"), new File(dir, "gradle-home"));
            // The start parameter is changed before applyPlugin, and the build modes event must
            // report these settings.
            build.gradle.getStartParameter().setBuildCacheEnabled(true);
            build.gradle.getStartParameter().setMaxWorkerCount(8);
            build.gradle.getStartParameter().setOffline(true);
            build.applyPlugin().getServer().set(scanServer.baseUrl());
            build.finish(null);
            events = GradleBuildExample.scanEvents(new File(dir, "server").listFiles((d, name) -> name.endsWith(".scan"))[0]);
        }

        BuildModes_1_1 modes = events.stream().filter(BuildModes_1_1.class::isInstance).map(BuildModes_1_1.class::cast)
            .findFirst().orElseThrow(() -> new AssertionError(events));
        // Offline, max workers and build cache were set above. Dry run was never turned on, so it
        // must stay false.
        assertTrue(modes.offline);
        assertFalse(modes.dryRun);
        assertEquals(8, modes.maxWorkers);
        // Turning on the build cache in the start parameter shows up as the task output cache
        // mode.
        assertTrue(modes.taskOutputCache);
    }

    @Test
    void theObfuscationSetAfterTheBuildStartedIsAppliedToTheBuildAgentInTheScan() throws Exception {
        List<Object> events;
        try (ScanServer scanServer = new ScanServer(0, new File(dir, "server").toPath())) {
            GradleBuildExample build = GradleBuildExample.start(new File(dir, "project"), new File(dir, "gradle-home"));
            DevelocityConfiguration develocity = build.applyPlugin();
            develocity.getServer().set(scanServer.baseUrl());
            // The script runs after the plugin is applied and sets three functions. The username
            // function maps a name to "user-" plus its length. The hostname function returns a
            // fixed string. The address function returns a one-element list.
            build.applyScript("develocity.buildScan.obfuscation {\n  username { 'user-' + it.length() }\n  hostname { 'host-hidden' }\n  ipAddresses { ['0.0.0.0'] }\n}\n");
            build.finish(null);
            events = GradleBuildExample.scanEvents(new File(dir, "server").listFiles((d, name) -> name.endsWith(".scan"))[0]);
        }

        BuildAgent_1_0 agent = events.stream().filter(BuildAgent_1_0.class::isInstance).map(BuildAgent_1_0.class::cast)
            .findFirst().orElseThrow(() -> new AssertionError(events));
        // The expected value is worked out the same way as in the script: a user name of five
        // characters gives "user-5".
        assertEquals("user-" + System.getProperty("user.name").length(), agent.username);
        assertEquals("host-hidden", agent.publicHostname);
        // The real address list is replaced whole by the one the script returns.
        assertEquals(Collections.singletonList("0.0.0.0"), agent.ipAddresses);
    }

    @Test
    void userDataPastTheScansLimitsIsLeftOutOfTheScan() throws Exception {
        List<Object> events;
        try (ScanServer scanServer = new ScanServer(0, new File(dir, "server").toPath())) {
            GradleBuildExample build = GradleBuildExample.start(new File(dir, "project"), new File(dir, "gradle-home"));
            DevelocityConfiguration develocity = build.applyPlugin();
            develocity.getServer().set(scanServer.baseUrl());
            // Adds 51 tags, tag0 through tag50, one more than the scan keeps.
            for (int i = 0; i < 51; i++) {
                develocity.getBuildScan().tag("tag" + i);
            }
            // The value is 100,001 characters long.
            develocity.getBuildScan().value("key", String.join("", Collections.nCopies(100_001, "v")));
            develocity.getBuildScan().link("docs", "https://example.com/docs");
            // A link with the ftp scheme is refused at once with BuildScanException. The https
            // link before it is accepted, so the scan ends up with exactly one link.
            assertThrows(BuildScanException.class, () -> develocity.getBuildScan().link("ftp", "ftp://example.com"));
            build.finish(null);
            events = GradleBuildExample.scanEvents(new File(dir, "server").listFiles((d, name) -> name.endsWith(".scan"))[0]);
        }

        // Only the first 50 tags are kept, tag0 through tag49. The 51st, tag50, is dropped rather
        // than any earlier one.
        assertEquals(50, events.stream().filter(UserTag_1_0.class::isInstance).count());
        assertFalse(events.stream().anyMatch(e -> e instanceof UserTag_1_0 && ((UserTag_1_0) e).tag.equals("tag50")));
        // The oversized value is left out entirely rather than cut short, so no named value of any
        // kind is present.
        assertFalse(events.stream().anyMatch(UserNamedValue_1_0.class::isInstance));
        assertEquals(1, events.stream().filter(UserLink_1_0.class::isInstance).count());
    }

    @Test
    void captureSettingsTurnedOffLeaveResourceUsageBuildLogAndTestOutputOutAndAreInTheScan() throws Exception {
        List<Object> events;
        try (ScanServer scanServer = new ScanServer(0, new File(dir, "server").toPath())) {
            GradleBuildExample build = GradleBuildExample.start(new File(dir, "project"), new File(dir, "gradle-home"));
            DevelocityConfiguration develocity = build.applyPlugin();
            develocity.getServer().set(scanServer.baseUrl());
            // Set by the settings script, after the capture started.
            develocity.getBuildScan().capture(capture -> {
                capture.getResourceUsage().set(false);
                capture.getBuildLogging().set(false);
                capture.getTestLogging().set(false);
            });
            // The task logs through the example build, using the action's class name as the
            // category, so with build logging on this line would become an output event.
            build.rootProject.getTasks().register("hello", t -> t.doLast(x -> build.log(x.getClass().getName(), "Hello from the example build")));
            build.runTask("hello");
            build.registerTests("test");
            // The registered test task is expected to throw when run. Finishing afterwards must
            // still publish a scan without test output.
            assertThrows(RuntimeException.class, () -> build.runTask("test"));
            build.finish(null);
            events = GradleBuildExample.scanEvents(new File(dir, "server").listFiles((d, name) -> name.endsWith(".scan"))[0]);
        }

        // Any event whose simple class name starts with "Output" counts as build log output, which
        // covers OutputLogEvent_1_2 and any other output event types.
        assertFalse(events.stream().anyMatch(e -> e instanceof ResourceUsage_2_0 || e instanceof TestOutput_1_0 || e.getClass().getSimpleName().startsWith("Output")),
            events.toString());
        LoggingSettings settings = events.stream().filter(LoggingSettings.class::isInstance).map(LoggingSettings.class::cast)
            .findFirst().orElseThrow(() -> new AssertionError(events));
        // The exact toString pins all three flags at once, including taskInputFiles, which this
        // test does not set.
        assertEquals("LoggingSettings{taskInputFiles=false, buildLogging=false, testLogging=false}", settings.toString());
    }

    @Test
    void aTaskRealizedWhileAnotherTaskRunsHasTheRunningTaskAsItsParent() throws Exception {
        List<Object> events = scanOf(scanServer -> {
            // The extra "outer" argument is passed on to start along with the project and Gradle
            // home directories.
            GradleBuildExample build = GradleBuildExample.start(new File(dir, "project"), new File(dir, "gradle-home"), "outer");
            build.applyPlugin().getServer().set(scanServer.baseUrl());
            // Registering without configuring leaves inner unrealized until something asks for it.
            build.rootProject.getTasks().register("inner");
            // Outer's action calls get on inner's provider, which realizes inner while outer is
            // running. That is the case whose parent is under test.
            build.rootProject.getTasks().register("outer", t -> t.doLast(x -> x.getProject().getTasks().named("inner").get()));
            build.runTask("outer");
            build.finish(null);
        });

        long outer = events.stream().filter(TaskStarted_1_6.class::isInstance).map(TaskStarted_1_6.class::cast)
            .filter(e -> e.path.equals(":outer")).map(e -> e.id).findFirst().orElseThrow(() -> new AssertionError(events));
        TaskRealizationStarted_1_1 inner = events.stream().filter(TaskRealizationStarted_1_1.class::isInstance).map(TaskRealizationStarted_1_1.class::cast)
            .filter(e -> e.path.equals(":inner")).findFirst().orElseThrow(() -> new AssertionError(events));
        // The realization's parent reference must be a task, and its id must equal the TaskStarted
        // id of outer.
        assertEquals(ConfigurationRefType_1.TASK, inner.parent.type);
        assertEquals(outer, inner.parent.id);
    }

    private List<Object> exampleScan() throws Exception {
        // GradleBuildExample.run is given the test's temporary directory and the open server and
        // builds the shared example project.
        return scanOf(scanServer -> GradleBuildExample.run(dir, scanServer));
    }

    /**
     * The one scan the given build publishes to a stand-in scan server.
     */
    private List<Object> scanOf(Consumer<ScanServer> build) throws Exception {
        File[] scans;
        // The server stores what it receives under `dir/server`. The files are listed before it
        // closes, and the chosen file is decoded only after.
        try (ScanServer scanServer = new ScanServer(0, new File(dir, "server").toPath())) {
            build.accept(scanServer);
            scans = new File(dir, "server").listFiles((d, name) -> name.endsWith(".scan"));
        }
        // Exactly one scan is required, so a build that published none or more than one fails
        // here. If the server directory was never created, listFiles returns null and this line
        // throws NullPointerException.
        assertEquals(1, scans.length);
        return GradleBuildExample.scanEvents(scans[0]);
    }
}
