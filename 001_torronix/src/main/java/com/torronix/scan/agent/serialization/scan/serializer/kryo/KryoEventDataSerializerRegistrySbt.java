/*
 * Maps each sbt event type to the serializer that encodes its data, handing every pair to the
 * callback that the SerializerRegistry base class passes into registerSerializers. Each event type
 * is paired exactly once. A type with several format versions gets a separate serializer per
 * version because the layouts differ; for instance, styled text 1_1 adds an owner field after the
 * spans of 1_0.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.obfuscation.Keep;
import com.torronix.scan.agent.serialization.scan.event.SbtEventType;
import com.torronix.scan.agent.serialization.scan.serializer.EventDataSerializer;

import java.util.function.BiConsumer;

@Keep
public final class KryoEventDataSerializerRegistrySbt extends SerializerRegistry<SbtEventType> {

    /**
     * Hands the sbt event enum class to the base registry constructor; the registrations below
     * supply one serializer per listed constant.
     */
    public KryoEventDataSerializerRegistrySbt() {
        super(SbtEventType.class);
    }

    /**
     * Calls the callback 38 times, once per type and serializer pair, and each call builds a new
     * serializer instance.
     */
    @Override
    protected void registerSerializers(BiConsumer<SbtEventType, EventDataSerializer<?>> callback) {
        callback.accept(SbtEventType.SBT_BUILD_AGENT_1_0, new SbtBuildAgent_1_0Serializer());
        callback.accept(SbtEventType.SBT_BUILD_STARTED_1_0, new SbtBuildStarted_1_0Serializer());
        callback.accept(SbtEventType.SBT_BUILD_FINISHED_1_0, new SbtBuildFinished_1_0Serializer());
        callback.accept(SbtEventType.SBT_HARDWARE_1_0, new SbtHardware_1_0Serializer());
        callback.accept(SbtEventType.SBT_OS_1_0, new SbtOs_1_0Serializer());
        callback.accept(SbtEventType.SBT_JVM_1_0, new SbtJvm_1_0Serializer());
        callback.accept(SbtEventType.SBT_LOCALITY_1_0, new SbtLocality_1_0Serializer());
        callback.accept(SbtEventType.SBT_USER_TAG_1_0, new SbtUserTag_1_0Serializer());
        callback.accept(SbtEventType.SBT_USER_LINK_1_0, new SbtUserLink_1_0Serializer());
        callback.accept(SbtEventType.SBT_USER_NAMED_VALUE_1_0, new SbtUserNamedValue_1_0Serializer());
        callback.accept(SbtEventType.SBT_OUTPUT_STYLED_TEXT_1_0, new SbtOutputStyledText_1_0Serializer());
        // The requested-commands serializer has no version suffix, but its data type is
        // SbtRequestedCommands_1_0.
        callback.accept(SbtEventType.SBT_REQUESTED_COMMANDS_1_0, new SbtRequestedCommandsSerializer());
        callback.accept(SbtEventType.SBT_UPLOAD_SETTINGS_1_0, new SbtUploadSettings_1_0Serializer());
        callback.accept(SbtEventType.SBT_BUILD_MODES_1_0, new SbtBuildModes_1_0Serializer());
        callback.accept(SbtEventType.SBT_BASIC_MEMORY_STATS_1_0, new SbtBasicMemoryStats_1_0Serializer());
        callback.accept(SbtEventType.SBT_BUILD_ID_1_0, new SbtBuildId_1_0Serializer());
        callback.accept(SbtEventType.SBT_PROJECT_ID_1_0, new SbtProjectId_1_0Serializer());
        callback.accept(SbtEventType.SBT_TASK_ID_1_0, new SbtTaskId_1_0Serializer());
        callback.accept(SbtEventType.SBT_FAILURE_1_0, new SbtFailure_1_0Serializer());
        callback.accept(SbtEventType.SBT_EXCEPTION_DATA_1_0, new SbtExceptionData_1_0Serializer());
        callback.accept(SbtEventType.SBT_TASK_STARTED_1_0, new SbtTaskStarted_1_0Serializer());
        callback.accept(SbtEventType.SBT_TASK_FINISHED_1_0, new SbtTaskFinished_1_0Serializer());
        callback.accept(SbtEventType.SBT_ENCODING_1_0, new SbtEncoding_1_0Serializer());
        // Both styled text versions are registered side by side; 1_1 writes a two-bit flag byte
        // for spans and owner and reuses the 1_0 span reader.
        callback.accept(SbtEventType.SBT_OUTPUT_STYLED_TEXT_1_1, new SbtOutputStyledText_1_1Serializer());
        callback.accept(SbtEventType.SBT_TEST_SUITE_STARTED_1_0, new SbtTestSuiteStarted_1_0Serializer());
        callback.accept(SbtEventType.SBT_TEST_SUITE_FINISHED_1_0, new SbtTestSuiteFinished_1_0Serializer());
        callback.accept(SbtEventType.SBT_TEST_SUITE_ERROR_1_0, new SbtTestSuiteError_1_0Serializer());
        callback.accept(SbtEventType.SBT_TEST_CASE_STARTED_1_0, new SbtTestCaseStarted_1_0Serializer());
        callback.accept(SbtEventType.SBT_TEST_CASE_FINISHED_1_0, new SbtTestCaseFinished_1_0Serializer());
        callback.accept(SbtEventType.SBT_TEST_CASE_FAILURE_1_0, new SbtTestCaseFailure_1_0Serializer());
        callback.accept(SbtEventType.SBT_TASK_ID_2_0, new SbtTaskId_2_0Serializer());
        // Like requested commands, the scoped-keys serializer has no version suffix and handles
        // SbtScopedKeysData_1_0, a map of long keys to scoped keys written in sorted key order.
        callback.accept(SbtEventType.SBT_SCOPED_KEYS_DATA_1_0, new SbtScopedKeysDataSerializer());
        callback.accept(SbtEventType.SBT_FILE_REF_ROOTS_1_0, new SbtFileRefRoots_1_0Serializer());
        callback.accept(SbtEventType.SBT_BUILD_ID_2_0, new SbtBuildId_2_0Serializer());
        // Project id 2_0 stores the build as a numeric buildId written as a long, where 1_0 stored
        // a buildUri string through the shared string table.
        callback.accept(SbtEventType.SBT_PROJECT_ID_2_0, new SbtProjectId_2_0Serializer());
        callback.accept(SbtEventType.SBT_TASK_FINISHED_1_1, new SbtTaskFinished_1_1Serializer());
        callback.accept(SbtEventType.SBT_FORK_OPTIONS_1_0, new SbtForkOptions_1_0Serializer());
        callback.accept(SbtEventType.SBT_USER_CAPTURE_SETTINGS_1_0, new SbtUserCaptureSettings_1_0Serializer());
    }

}
