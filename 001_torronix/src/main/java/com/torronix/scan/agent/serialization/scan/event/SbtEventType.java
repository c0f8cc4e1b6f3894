/*
 * Lists every sbt build event version as an enum constant and binds each one to the Reportable
 * data class that its serializer reads and writes. The static initializer registers the whole enum
 * with EventDescriptor under BuildToolType.SBT. Each constant also holds a descriptor slot that
 * stays null until setDescriptor fills it. Later versions of an event, such as task ids 2.0 or
 * task finished 1.1, are extra constants beside the earlier ones, so the older versions stay
 * readable.
 */
package com.torronix.scan.agent.serialization.scan.event;

import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.eventmodel.sbt.SbtBasicMemoryStats_1_0;
import com.torronix.scan.eventmodel.sbt.SbtBuildAgent_1_0;
import com.torronix.scan.eventmodel.sbt.SbtBuildFinished_1_0;
import com.torronix.scan.eventmodel.sbt.SbtBuildId_1_0;
import com.torronix.scan.eventmodel.sbt.SbtBuildId_2_0;
import com.torronix.scan.eventmodel.sbt.SbtBuildModes_1_0;
import com.torronix.scan.eventmodel.sbt.SbtBuildScanUploadSettings_1_0;
import com.torronix.scan.eventmodel.sbt.SbtBuildStarted_1_0;
import com.torronix.scan.eventmodel.sbt.SbtEncoding_1_0;
import com.torronix.scan.eventmodel.sbt.SbtFailure_1_0;
import com.torronix.scan.eventmodel.sbt.SbtHardware_1_0;
import com.torronix.scan.eventmodel.sbt.SbtJvm_1_0;
import com.torronix.scan.eventmodel.sbt.SbtLocality_1_0;
import com.torronix.scan.eventmodel.sbt.SbtOs_1_0;
import com.torronix.scan.eventmodel.sbt.SbtProjectId_1_0;
import com.torronix.scan.eventmodel.sbt.SbtProjectId_2_0;
import com.torronix.scan.eventmodel.sbt.SbtRequestedCommands_1_0;
import com.torronix.scan.eventmodel.sbt.SbtUserCaptureSettings_1_0;
import com.torronix.scan.eventmodel.sbt.SbtUserLink_1_0;
import com.torronix.scan.eventmodel.sbt.SbtUserNamedValue_1_0;
import com.torronix.scan.eventmodel.sbt.SbtUserTag_1_0;
import com.torronix.scan.eventmodel.sbt.exception.SbtExceptionData_1_0;
import com.torronix.scan.eventmodel.sbt.file.SbtFileRefRoots_1_0;
import com.torronix.scan.eventmodel.sbt.output.SbtOutputStyledText_1_0;
import com.torronix.scan.eventmodel.sbt.output.SbtOutputStyledText_1_1;
import com.torronix.scan.eventmodel.sbt.task.SbtScopedKeysData_1_0;
import com.torronix.scan.eventmodel.sbt.task.SbtTaskFinished_1_0;
import com.torronix.scan.eventmodel.sbt.task.SbtTaskFinished_1_1;
import com.torronix.scan.eventmodel.sbt.task.SbtTaskId_1_0;
import com.torronix.scan.eventmodel.sbt.task.SbtTaskId_2_0;
import com.torronix.scan.eventmodel.sbt.task.SbtTaskStarted_1_0;
import com.torronix.scan.eventmodel.sbt.test.SbtForkOptions_1_0;
import com.torronix.scan.eventmodel.sbt.test.SbtTestCaseFailure_1_0;
import com.torronix.scan.eventmodel.sbt.test.SbtTestCaseFinished_1_0;
import com.torronix.scan.eventmodel.sbt.test.SbtTestCaseStarted_1_0;
import com.torronix.scan.eventmodel.sbt.test.SbtTestSuiteError_1_0;
import com.torronix.scan.eventmodel.sbt.test.SbtTestSuiteFinished_1_0;
import com.torronix.scan.eventmodel.sbt.test.SbtTestSuiteStarted_1_0;
import com.torronix.scan.model.Reportable;

/**
 * Catalogue of sbt build events, one constant per event version, each bound to the data class its
 * serializer reads and writes. New versions go at the end, so the ids of existing ones stay.
 */
public enum SbtEventType implements EventType<EventCategory> {
    /**
     * The first constant; each later one follows in id order, so constants are added only at the
     * end of this list and never between existing ones.
     */
    SBT_BUILD_AGENT_1_0(SbtBuildAgent_1_0.class),
    SBT_BUILD_STARTED_1_0(SbtBuildStarted_1_0.class),
    SBT_BUILD_FINISHED_1_0(SbtBuildFinished_1_0.class),
    SBT_HARDWARE_1_0(SbtHardware_1_0.class),
    SBT_OS_1_0(SbtOs_1_0.class),
    SBT_JVM_1_0(SbtJvm_1_0.class),
    SBT_LOCALITY_1_0(SbtLocality_1_0.class),
    SBT_USER_TAG_1_0(SbtUserTag_1_0.class),
    SBT_USER_LINK_1_0(SbtUserLink_1_0.class),
    SBT_USER_NAMED_VALUE_1_0(SbtUserNamedValue_1_0.class),
    SBT_OUTPUT_STYLED_TEXT_1_0(SbtOutputStyledText_1_0.class),
    SBT_REQUESTED_COMMANDS_1_0(SbtRequestedCommands_1_0.class),
    SBT_UPLOAD_SETTINGS_1_0(SbtBuildScanUploadSettings_1_0.class),
    SBT_BUILD_MODES_1_0(SbtBuildModes_1_0.class),
    SBT_BASIC_MEMORY_STATS_1_0(SbtBasicMemoryStats_1_0.class),
    SBT_BUILD_ID_1_0(SbtBuildId_1_0.class),
    SBT_PROJECT_ID_1_0(SbtProjectId_1_0.class),
    SBT_TASK_ID_1_0(SbtTaskId_1_0.class),
    SBT_FAILURE_1_0(SbtFailure_1_0.class),
    SBT_EXCEPTION_DATA_1_0(SbtExceptionData_1_0.class),
    SBT_TASK_STARTED_1_0(SbtTaskStarted_1_0.class),
    SBT_TASK_FINISHED_1_0(SbtTaskFinished_1_0.class),
    SBT_ENCODING_1_0(SbtEncoding_1_0.class),
    /**
     * Styled text 1.1 sits beside 1.0 rather than replacing it, and each has its own data class,
     * so scans written with either version still resolve.
     */
    SBT_OUTPUT_STYLED_TEXT_1_1(SbtOutputStyledText_1_1.class),
    SBT_TEST_SUITE_STARTED_1_0(SbtTestSuiteStarted_1_0.class),
    SBT_TEST_SUITE_FINISHED_1_0(SbtTestSuiteFinished_1_0.class),
    SBT_TEST_SUITE_ERROR_1_0(SbtTestSuiteError_1_0.class),
    SBT_TEST_CASE_STARTED_1_0(SbtTestCaseStarted_1_0.class),
    SBT_TEST_CASE_FINISHED_1_0(SbtTestCaseFinished_1_0.class),
    SBT_TEST_CASE_FAILURE_1_0(SbtTestCaseFailure_1_0.class),
    /**
     * Task ids 2.0, and build and project ids 2.0 further down, are new constants at the tail; the
     * 1.0 constants above keep their places.
     */
    SBT_TASK_ID_2_0(SbtTaskId_2_0.class),
    SBT_SCOPED_KEYS_DATA_1_0(SbtScopedKeysData_1_0.class),
    SBT_FILE_REF_ROOTS_1_0(SbtFileRefRoots_1_0.class),
    SBT_BUILD_ID_2_0(SbtBuildId_2_0.class),
    SBT_PROJECT_ID_2_0(SbtProjectId_2_0.class),
    SBT_TASK_FINISHED_1_1(SbtTaskFinished_1_1.class),
    SBT_FORK_OPTIONS_1_0(SbtForkOptions_1_0.class),
    /**
     * The last constant ends with a semicolon, so any new version is added after it and the
     * semicolon moves down.
     */
    SBT_USER_CAPTURE_SETTINGS_1_0(SbtUserCaptureSettings_1_0.class);

    /**
     * Fixed when the constant is built, so it is set before the static initializer runs.
     */
    private final Class<? extends Reportable> dataClass;
    /**
     * Not final and starts as null; it holds whatever setDescriptor last stored, and because each
     * constant is a single shared instance every caller sees that same value.
     */
    private EventDescriptor<EventCategory> descriptor;

    static {
        // Enum constants are built before static initializers run, so registration sees all
        // constants with their data classes already set.
        EventDescriptor.register(SbtEventType.class, EventCategory.class, BuildToolType.SBT);
    }

    /**
     * Enum constructors run once per constant, while the class loads.
     */
    SbtEventType(Class<? extends Reportable> dataClass) {
        this.dataClass = dataClass;
    }

    @Override
    public EventDescriptor<EventCategory> getDescriptor() {
        // Returns null if setDescriptor has not yet been called for this constant.
        return descriptor;
    }

    @Override
    public void setDescriptor(EventDescriptor<EventCategory> descriptor) {
        // Replaces any earlier descriptor; nothing here guards against a second call.
        this.descriptor = descriptor;
    }

    @Override
    public Class<? extends Reportable> getDataClass() {
        // The class the matching serializer builds when it reads this event back.
        return dataClass;
    }
}
