/*
 * Gradle task that, after a test task, finds JUnit XML files among that task's outputs and reports
 * each one as a progress event on the current build operation. register adds a finalizer task
 * named after the test task, sets its dialect and reference task, fills its reports from the test
 * task's output files, and makes the test task finalized by it. When it runs, importReports stops
 * early if the reference task did no work. Otherwise it keeps the existing .xml files and wraps
 * each with the reference task's identity and parser dialect. It then sends each one through the
 * broadcaster, stamped with the clock's current time.
 */
package com.torronix.enterprise.gradleplugin.test;

import com.torronix.enterprise.java.Preconditions;
import com.torronix.junit.xml.streaming.parser.Dialect;
import com.torronix.obfuscation.KeepMethods;
import com.torronix.obfuscation.KeepName;
import com.torronix.scan.plugin.internal.operations.junitxml.JUnitXmlReport;

import java.io.File;
import java.io.Serializable;
import java.util.Set;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.DefaultTask;
import org.gradle.api.Task;
import org.gradle.api.Transformer;
import org.gradle.api.file.ConfigurableFileCollection;
import org.gradle.api.file.FileTree;
import org.gradle.api.internal.TaskInternal;
import org.gradle.api.internal.project.taskfactory.TaskIdentity;
import org.gradle.api.provider.Property;
import org.gradle.api.specs.Spec;
import org.gradle.api.tasks.Input;
import org.gradle.api.tasks.Internal;
import org.gradle.api.tasks.TaskAction;
import org.gradle.api.tasks.TaskContainer;
import org.gradle.api.tasks.TaskProvider;
import org.gradle.internal.operations.BuildOperationListener;
import org.gradle.internal.operations.BuildOperationListenerManager;
import org.gradle.internal.operations.CurrentBuildOperationRef;
import org.gradle.internal.operations.OperationProgressEvent;
import org.gradle.internal.time.Clock;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@KeepName @KeepMethods
abstract public class ImportJUnitXmlReports extends DefaultTask {

    protected static final Logger LOGGER = LoggerFactory.getLogger(ImportJUnitXmlReports.class);

    /**
     * Suffix added to the test task's name. For example, "test" yields the task name
     * "testImportJUnitXmlReports".
     */
    private static final String TASK_NAME = "ImportJUnitXmlReports";

    /**
     * The broadcaster is fetched once at construction and used for every event this task emits.
     */
    private final BuildOperationListener buildOperationListener;
    private final CurrentBuildOperationRef currentOperationRef;
    private final Clock clock;

    @Inject
    public ImportJUnitXmlReports(BuildOperationListenerManager buildOperationListenerManager, CurrentBuildOperationRef currentOperationRef, Clock clock) {
        this.buildOperationListener = buildOperationListenerManager.getBroadcaster();
        this.currentOperationRef = currentOperationRef;
        this.clock = clock;
    }

    @Input
    abstract public Property<JUnitXmlDialect> getDialect();

    @Internal
    abstract public ConfigurableFileCollection getReports();

    @Internal
    abstract public Property<Task> getReferenceTask();

    @TaskAction
    void importReports() {
        // With no reference task set, getOrElse(true) means the import goes ahead. With one set
        // that did no work, the task marks itself as having done no work and returns before
        // touching any files.
        boolean shouldImport = getReferenceTask()
            .map((Transformer<Boolean, Task>) Task::getDidWork)
            .getOrElse(true);

        if (!shouldImport) {
            setDidWork(false);
            return;
        }

        // Falls back to this task's own identity when no reference task is set, so every report
        // still carries a task identity.
        TaskInternal taskInternal = (TaskInternal) getReferenceTask().getOrElse(this);
        TaskIdentity<?> referenceTaskIdentity = taskInternal.getTaskIdentity();
        // Two filters are applied in order: files that no longer exist are dropped, then any name
        // not ending in ".xml" is dropped. The suffix check is case-sensitive, so "result.XML" is
        // skipped.
        Set<File> xmlFiles = getReports()
            .filter((Spec<File> & Serializable) File::exists)
            .filter((Spec<File> & Serializable) f -> f.getName().endsWith(".xml"))
            .getFiles();

        // An empty result only logs a warning and emits no events.
        if (xmlFiles.isEmpty()) {
            LOGGER.warn("No JUnit XML reports found in any of the declared inputs!");
        } else {
            // get() throws if no dialect was ever set; register always sets one.
            Dialect dialect = getDialect().get().toParserDialect();
            // Each file is made absolute before wrapping, and one event is emitted per file in the
            // set's iteration order.
            xmlFiles.stream()
                .map(xmlFile -> new JUnitXmlReportImpl(xmlFile.getAbsoluteFile(), referenceTaskIdentity, dialect))
                .forEach(this::emitEvent);
        }
    }

    private void emitEvent(JUnitXmlReport event) {
        // The event is attached to whichever build operation is current when the action runs and
        // is timestamped by the injected clock. The operation id goes through a non-null
        // precondition that carries the message "operationIdentifier is null".
        buildOperationListener.progress(Preconditions.requireNonNullWithMessage(currentOperationRef.getId(), () -> "operationIdentifier is null"), new OperationProgressEvent(clock.getCurrentTime(), event));
    }

    /**
     * The finalizedBy link makes Gradle run the import after the test task, including when the
     * test task fails. The returned provider lets callers configure the import task further.
     */
    public static TaskProvider<ImportJUnitXmlReports> register(TaskContainer tasks, final TaskProvider<?> testTask, final JUnitXmlDialect dialect) {
        final TaskProvider<ImportJUnitXmlReports> finalizerTask = registerFinalizerTask(tasks, testTask, dialect);

        // configure is lazy, so the finalizedBy link is added only when the test task is realized.
        testTask.configure((Action<Task> & Serializable) it ->
            it.finalizedBy(finalizerTask));

        return finalizerTask;
    }

    @SuppressWarnings("Convert2MethodRef")
    private static TaskProvider<ImportJUnitXmlReports> registerFinalizerTask(TaskContainer tasks, final TaskProvider<?> testTask, final JUnitXmlDialect dialect) {
        // Registration is lazy, and the configuration lambda runs only when the import task is
        // realized.
        return tasks.register(testTask.getName() + TASK_NAME, ImportJUnitXmlReports.class, (Action<ImportJUnitXmlReports> & Serializable) task -> {
            task.getDialect().set(dialect);
            task.getReferenceTask().set(testTask);
            // The test task's outputs are mapped through its provider, so the tree reflects its
            // output files when they are resolved. Every output file is included here, and the
            // .xml filtering happens only in importReports.
            task.getReports().from(
                testTask.map((Transformer<FileTree, Task>) t -> t.getOutputs().getFiles().getAsFileTree())
            );
        });
    }

    /**
     * Immutable payload for one progress event. It carries the absolute report file, the identity
     * of the task whose outputs it came from, and the parser dialect to read it with.
     */
    private static class JUnitXmlReportImpl implements JUnitXmlReport {
        private final File file;
        private final TaskIdentity<?> referenceTask;
        private final Dialect dialect;

        private JUnitXmlReportImpl(File xmlFile, TaskIdentity<?> referenceTask, Dialect dialect) {
            this.file = xmlFile;
            this.referenceTask = referenceTask;
            this.dialect = dialect;
        }

        @Override
        public File getFile() {
            return file;
        }

        @Override
        public TaskIdentity<?> getReferenceTask() {
            return referenceTask;
        }

        @Override
        public Dialect getDialect() {
            return dialect;
        }
    }
}
