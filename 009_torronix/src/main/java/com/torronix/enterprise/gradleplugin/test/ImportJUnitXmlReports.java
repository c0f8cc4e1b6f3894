/*
 * Registers a finalizer task after a test task and, when it runs, emits one build operation
 * progress event per existing XML report file found among that test task's outputs. register wires
 * the finalizer in through finalizedBy. The constructor derives the reference task's build and
 * task paths as conventions, so they are still available after serialization when the transient
 * task reference is gone. At execution, findReferenceTask recovers the test task either directly
 * or through the project registry, and the action skips if that task did no work. Each ReportEvent
 * carries one file, the identity of the reporting task and the parser dialect to the listener
 * broadcaster.
 */
package com.torronix.enterprise.gradleplugin.test;

import com.torronix.enterprise.common.Checks;
import com.torronix.enterprise.version.gradle.GradleVersions;
import com.torronix.junit.xml.streaming.parser.ParserDialect;
import com.torronix.obfuscation.Keep;
import com.torronix.obfuscation.KeepMethods;
import com.torronix.obfuscation.KeepName;
import com.torronix.scan.plugin.internal.BuildScanInitializer;
import com.torronix.scan.plugin.internal.capture.junitxml.JUnitXmlImportDetails;

import java.io.File;
import java.util.Objects;
import java.util.Set;

import javax.inject.Inject;

import org.gradle.api.DefaultTask;
import org.gradle.api.InvalidUserDataException;
import org.gradle.api.Task;
import org.gradle.api.file.ConfigurableFileCollection;
import org.gradle.api.internal.TaskInternal;
import org.gradle.api.internal.project.DefaultProjectRegistry;
import org.gradle.api.internal.project.ProjectInternal;
import org.gradle.api.internal.project.ProjectRegistry;
import org.gradle.api.internal.project.taskfactory.TaskIdentity;
import org.gradle.api.invocation.Gradle;
import org.gradle.api.model.ObjectFactory;
import org.gradle.api.provider.Property;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.Internal;
import org.gradle.api.tasks.TaskAction;
import org.gradle.api.tasks.TaskContainer;
import org.gradle.api.tasks.TaskProvider;
import org.gradle.internal.operations.BuildOperationListener;
import org.gradle.internal.operations.BuildOperationListenerManager;
import org.gradle.internal.operations.CurrentBuildOperationRef;
import org.gradle.internal.operations.OperationProgressEvent;
import org.gradle.internal.scan.time.BuildScanClock;
import org.gradle.util.Path;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Keep
@KeepName
@KeepMethods
public abstract class ImportJUnitXmlReports extends DefaultTask {

    protected static final Logger LOGGER = LoggerFactory.getLogger(ImportJUnitXmlReports.class);
    /**
     * Appended to the test task name to form the finalizer's name, so "test" becomes
     * "testImportJUnitXmlReports".
     */
    private static final String TASK_NAME_SUFFIX = "ImportJUnitXmlReports";

    /**
     * Broadcaster obtained from the listener manager; emitEvent sends every report event through
     * it.
     */
    private final BuildOperationListener eventEmitter;
    private final BuildScanClock clock;

    /**
     * Transient, so after the task is restored from the configuration cache this field is null and
     * findReferenceTask falls back to the stored path properties.
     */
    private final transient Property<Task> referenceTask;

    @Inject
    public ImportJUnitXmlReports(BuildOperationListenerManager listenerManager, BuildScanClock clock, ObjectFactory objectFactory, Gradle gradle) {
        this.eventEmitter = listenerManager.getBroadcaster();
        this.clock = clock;
        this.referenceTask = objectFactory.property(Task.class);
        // The conventions are lazy maps of the reference task, so the paths follow whatever task
        // registerFinalizerTask sets later.
        getReferenceTaskBuildPath().convention(referenceTask.map(it -> getBuildPath((TaskInternal) it)));
        getReferenceTaskTaskPath().convention(referenceTask.map(it -> getTaskPath((TaskInternal) it)));
        // On Gradle versions at or above the listed threshold, the check waits until the task
        // graph is ready, when the reference task has been set. A reference task from another
        // included build then marks this task as not compatible with the configuration cache
        // instead of failing the build.
        if (BuildScanInitializer.toolVersionOf(gradle).isAtLeast(GradleVersions.NOT_COMPATIBLE_WITH_CONFIGURATION_CACHE)) {
            gradle.getTaskGraph().whenReady(graph -> {
                if (!isPartOfSameBuildAsReferenceTask()) {
                    notCompatibleWithConfigurationCache("Referencing tasks across included builds is not supported");
                }
            });
        }
    }

    @Input
    public abstract Property<JUnitXmlDialect> getDialect();

    @Internal
    public abstract ConfigurableFileCollection getReports();

    @Internal
    public Property<Task> getReferenceTask() {
        return referenceTask;
    }

    @Internal
    public abstract Property<String> getReferenceTaskBuildPath();

    @Internal
    public abstract Property<String> getReferenceTaskTaskPath();

    @TaskAction
    void importReports() {
        Task referenceTask = findReferenceTask();
        // When the test task did no work there are no new reports, so this task reports no work
        // and emits nothing.
        if (referenceTask != null && !referenceTask.getDidWork()) {
            setDidWork(false);
            return;
        }

        // Events are attributed to the test task when it is known, otherwise to this task itself.
        TaskIdentity<?> taskIdentity = (referenceTask != null ? (TaskInternal) referenceTask : this).getTaskIdentity();
        // The declared inputs may include whole output trees; only files that exist and whose
        // names end in ".xml" are kept.
        Set<File> xmlFiles =
            getReports()
                .filter(File::exists)
                .filter(file -> file.getName().endsWith(".xml"))
                .getFiles();
        // An empty set only logs a warning, and the task still counts as having done work.
        if(xmlFiles.isEmpty()) {
            LOGGER.warn("No JUnit XML reports found in any of the declared inputs!");
            return;
        }

        // The dialect is converted once and shared by every event of this run.
        ParserDialect dialect = getDialect().get().toParserDialect();
        xmlFiles.stream()
            .map(file -> new ReportEvent(file.getAbsoluteFile(), taskIdentity, dialect))
            .forEach(this::emitEvent);
    }

    // returns either directly the configured reference task or looks up the task using its path in the project registry
    private Task findReferenceTask() {
        // the transient reference task field is null once the task has been deserialized
        if (referenceTask == null) {
            // Both paths must be present; if either is missing, there is no reference task to look
            // up.
            String referenceTaskBuildPath = getReferenceTaskBuildPath().getOrNull();
            String referenceTaskTaskPath = getReferenceTaskTaskPath().getOrNull();
            if (referenceTaskBuildPath == null || referenceTaskTaskPath == null) {
                return null;
            }

            if (isPartOfSameBuildAsReferenceTask()) {
                // The stored path is split into its parent, used as the project path, and its last
                // segment, used as the task name; for example, ":app:test" gives project ":app"
                // and task "test".
                Path referenceTaskPath = Path.path(referenceTaskTaskPath);
                String referencedTaskProjectPath = Objects.requireNonNull(referenceTaskPath.getParent()).getPath();
                ProjectInternal referencedTaskProject = Objects.requireNonNull(getProjectRegistry().getProject(referencedTaskProjectPath));
                String referencedTaskName = Objects.requireNonNull(referenceTaskPath.getName());
                // getByName throws if the project has no task of that name.
                return referencedTaskProject.getServices().get(TaskContainer.class).getByName(referencedTaskName);
            } else {
                // A restored task cannot reach tasks of another build through this build's project
                // registry, so this case fails.
                throw new InvalidUserDataException("Referencing tasks across included builds is not supported when using the configuration cache: " + referenceTaskTaskPath + " in " + referenceTaskBuildPath);
            }
        }

        return referenceTask.getOrNull();
    }

    private boolean isPartOfSameBuildAsReferenceTask() {
        String referenceTaskBuildPath = getReferenceTaskBuildPath().getOrNull();
        // With no build path recorded there is nothing to compare, so the task counts as being in
        // the same build.
        if (referenceTaskBuildPath == null) {
            return true;
        }
        return getBuildPath(this).equals(referenceTaskBuildPath);
    }

    private ProjectRegistry<ProjectInternal> getProjectRegistry() {
        return getServices().get(DefaultProjectRegistry.class);
    }

    private void emitEvent(JUnitXmlImportDetails building) {
        // Progress must be emitted inside a running build operation; Checks.notNull fails with the
        // given message when there is no current operation id.
        eventEmitter.progress(
            Checks.notNull(
                CurrentBuildOperationRef.instance().getId(),
                () -> "operationIdentifier is null"
            ),
            new OperationProgressEvent(clock.getCurrentTime(), building)
        );
    }

    public static TaskProvider<ImportJUnitXmlReports> register(TaskContainer tasks, TaskProvider<?> testTask, JUnitXmlDialect dialect) {
        TaskProvider<ImportJUnitXmlReports> finalizingTask = registerFinalizerTask(tasks, testTask, dialect);
        // finalizedBy makes the import run after the test task whether that task succeeds or
        // fails.
        testTask.configure(t -> t.finalizedBy(finalizingTask));
        return finalizingTask;
    }

    private static TaskProvider<ImportJUnitXmlReports> registerFinalizerTask(TaskContainer tasks, TaskProvider<?> testTask, JUnitXmlDialect dialect) {
        // The registration is lazy, so the configure block runs only when the task is realized.
        return tasks.register(
            testTask.getName() + TASK_NAME_SUFFIX,
            ImportJUnitXmlReports.class,
            t -> {
                Property<JUnitXmlDialect> dialectProperty = t.getDialect();
                dialectProperty.set(dialect);
                Objects.requireNonNull(t.getReferenceTask()).set(testTask);
                ConfigurableFileCollection reports = t.getReports();
                reports.from(
                    testTask.map(it -> it.getOutputs().getFiles().getAsFileTree())
                );
            }
        );
    }

    private static String getTaskPath(TaskInternal task) {
        return task.getTaskIdentity().projectPath.getPath();
    }

    private static String getBuildPath(TaskInternal task) {
        return task.getTaskIdentity().buildPath.getPath();
    }

    /**
     * Immutable details object handed to listeners with each progress event; it holds one report
     * file plus the shared identity and dialect.
     */
    private static class ReportEvent implements JUnitXmlImportDetails {
        private final File xmlFile;
        private final TaskIdentity<?> taskIdentity;
        private final ParserDialect dialect;

        private ReportEvent(File xmlFile, TaskIdentity<?> taskIdentity, ParserDialect dialect) {
            this.xmlFile = xmlFile;
            this.taskIdentity = taskIdentity;
            this.dialect = dialect;
        }

        @Override
        public File getXmlFile() {
            return xmlFile;
        }

        @Override
        public TaskIdentity<?> getTaskIdentity2() {
            return taskIdentity;
        }

        @Override
        public ParserDialect getDialect2() {
            return dialect;
        }
    }
}
