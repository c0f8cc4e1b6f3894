/*
 * Lists the Bazel event kinds that can be serialized. Each constant holds the Reportable data
 * class it is bound to and a descriptor that is filled in after construction. The static block
 * registers the whole enum with EventDescriptor under BuildToolType.BAZEL. Because Java runs the
 * enum constant constructors before the static block, every constant already has its data class
 * when registration happens.
 */
package com.torronix.scan.agent.serialization.scan.types;

import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.agent.serialization.scan.event.EventCategory;
import com.torronix.scan.agent.serialization.scan.event.EventDescriptor;
import com.torronix.scan.agent.serialization.scan.event.EventType;
import com.torronix.scan.model.Reportable;
import com.torronix.scan.bzl.actions.ActionExecuted;
import com.torronix.scan.bzl.actions.ActionFinished;
import com.torronix.scan.bzl.actions.CriticalPath;
import com.torronix.scan.bzl.actions.OutputDownloadFinished;
import com.torronix.scan.bzl.actions.OutputDownloadStarted;
import com.torronix.scan.bzl.buildevent.BzlBuildFinished;
import com.torronix.scan.bzl.buildevent.BzlBuildPhaseStarted;
import com.torronix.scan.bzl.buildevent.BzlBuildStarted;
import com.torronix.scan.bzl.commandline.BzlTargetPatterns;
import com.torronix.scan.bzl.commandline.StructuredCommandLineSection;
import com.torronix.scan.bzl.commandline.StructuredCommandLineSectionOption;
import com.torronix.scan.bzl.events.ProcessOutput;
import com.torronix.scan.bzl.failure.FailureDetails;
import com.torronix.scan.bzl.file.BzlNamedSetOfFiles;
import com.torronix.scan.bzl.target.BzlConfiguration;
import com.torronix.scan.bzl.target.BzlTarget;
import com.torronix.scan.bzl.target.BzlTargetConfigured;
import com.torronix.scan.bzl.target.TaskResult;
import com.torronix.scan.bzl.test.BzlTestFailure;
import com.torronix.scan.bzl.test.BzlTestStarted;
import com.torronix.scan.bzl.test.BzlTestTargetFinished;
import com.torronix.scan.bzl.test.TaskResultEvent;
import com.torronix.scan.bzl.test.TestAttemptEvent;
import com.torronix.scan.model.aborted.BzlAborted;

/**
 * Catalogue of Bazel build events that have a serializer, one constant per event version, each
 * bound to the data class its serializer reads and writes.
 */
public enum BazelEventType implements EventType<EventCategory> {
    /**
     * Each constant names one event at one version and maps to its own data class. Adding an event
     * version means adding a constant together with its data class.
     */
    BZL_OUTPUT_DOWNLOAD_STARTED_1_0(OutputDownloadStarted.class),
    BZL_ACTION_FINISHED_1_0(ActionFinished.class),
    BZL_STRUCTURED_COMMAND_LINE_SECTION_1_0(StructuredCommandLineSection.class),
    BZL_BUILD_STARTED_1_0(BzlBuildStarted.class),
    BZL_STRUCTURED_COMMAND_LINE_SECTION_OPTION_1_0(StructuredCommandLineSectionOption.class),
    BZL_FAILURE_DETAILS_1_0(FailureDetails.class),
    BZL_BUILD_FINISHED_1_0(BzlBuildFinished.class),
    BZL_TEST_FAILURE_1_0(BzlTestFailure.class),
    BZL_NAMED_SET_OF_FILES_1_0(BzlNamedSetOfFiles.class),
    BZL_CRITICAL_PATH_1_0(CriticalPath.class),
    BZL_TARGET_1_0(BzlTarget.class),
    BZL_TEST_TARGET_FINISHED_1_0(BzlTestTargetFinished.class),
    BZL_TARGET_PATTERNS_1_0(BzlTargetPatterns.class),
    BZL_ABORTED_1_0(BzlAborted.class),
    BZL_PROCESS_OUTPUT_1_0(ProcessOutput.class),
    BZL_BUILD_PHASE_STARTED_1_0(BzlBuildPhaseStarted.class),
    BZL_ACTION_EXECUTED_1_0(ActionExecuted.class),
    BZL_OUTPUT_DOWNLOAD_FINISHED_1_0(OutputDownloadFinished.class),
    BZL_TASK_RESULT_1_0(TaskResult.class),
    BZL_TASK_RESULT_EVENT_1_0(TaskResultEvent.class),
    BZL_TEST_STARTED_1_0(BzlTestStarted.class),
    BZL_TARGET_CONFIGURED_1_0(BzlTargetConfigured.class),
    BZL_CONFIGURATION_1_0(BzlConfiguration.class),
    BZL_TEST_ATTEMPT_EVENT_1_0(TestAttemptEvent.class);

    /**
     * Set once by the constructor and returned unchanged by getDataClass.
     */
    private final Class<? extends Reportable> dataClass;
    /**
     * Not final: it is null until setDescriptor stores a value, and getDescriptor returns null
     * before that.
     */
    private EventDescriptor<EventCategory> descriptor;

    static {
        // Runs once, when the enum is first initialized, after all the constants above exist.
        EventDescriptor.register(BazelEventType.class, EventCategory.class, BuildToolType.BAZEL);
    }

    BazelEventType(Class<? extends Reportable> dataClass) {
        this.dataClass = dataClass;
    }

    @Override
    public EventDescriptor<EventCategory> getDescriptor() {
        return descriptor;
    }

    /**
     * A later call replaces any descriptor stored earlier.
     */
    @Override
    public void setDescriptor(EventDescriptor<EventCategory> descriptor) {
        this.descriptor = descriptor;
    }

    @Override
    public Class<? extends Reportable> getDataClass() {
        return dataClass;
    }
}
