/*
 * Supplies the table that pairs each Bazel event type with its serializer. The constructor hands
 * BazelEventType.class to SerializerRegistry, and registerSerializers reports each pairing through
 * the callback it is given. Each of the 24 calls binds a distinct constant to its own new
 * serializer instance, so no serializer object is shared between types. The serializer bound to a
 * type fixes how that type's payload is laid out, so changing a pairing changes how existing data
 * decodes.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.obfuscation.Keep;
import com.torronix.scan.agent.serialization.scan.serializer.EventDataSerializer;
import com.torronix.scan.agent.serialization.scan.types.BazelEventType;

import java.util.function.BiConsumer;

/**
 * Binds each Bazel event type to the serializer that encodes and decodes its payload.
 */
@Keep
public final class KryoEventDataSerializerRegistryBazel extends SerializerRegistry<BazelEventType> {
    public KryoEventDataSerializerRegistryBazel() {
        // Only the enum class goes to the superclass; the pairings themselves come from
        // registerSerializers.
        super(BazelEventType.class);
    }

    /**
     * Adding an event type means one more accept call here with a new serializer. Reusing a
     * constant would hand the callback that type twice.
     */
    @Override
    protected void registerSerializers(BiConsumer<BazelEventType, EventDataSerializer<?>> callback) {
        callback.accept(BazelEventType.BZL_OUTPUT_DOWNLOAD_STARTED_1_0, new BuildIdEventSerializer());
        callback.accept(BazelEventType.BZL_ACTION_FINISHED_1_0, new BuildIdSerializer());
        callback.accept(BazelEventType.BZL_STRUCTURED_COMMAND_LINE_SECTION_1_0, new ChunkedLabelSerializer());
        callback.accept(BazelEventType.BZL_BUILD_STARTED_1_0, new CommandEventSerializer());
        callback.accept(BazelEventType.BZL_STRUCTURED_COMMAND_LINE_SECTION_OPTION_1_0, new ComponentEventSerializer());
        callback.accept(BazelEventType.BZL_FAILURE_DETAILS_1_0, new FailureEventSerializer());
        callback.accept(BazelEventType.BZL_BUILD_FINISHED_1_0, new FailureSerializer());
        callback.accept(BazelEventType.BZL_TEST_FAILURE_1_0, new FailureSerializer2());
        callback.accept(BazelEventType.BZL_NAMED_SET_OF_FILES_1_0, new FileSetEventSerializer());
        callback.accept(BazelEventType.BZL_CRITICAL_PATH_1_0, new IdListEventSerializer());
        callback.accept(BazelEventType.BZL_TARGET_1_0, new NamedIdSerializer2());
        callback.accept(BazelEventType.BZL_TEST_TARGET_FINISHED_1_0, new OutcomeSerializer());
        callback.accept(BazelEventType.BZL_TARGET_PATTERNS_1_0, new PatternEventSerializer());
        callback.accept(BazelEventType.BZL_ABORTED_1_0, new ProblemSerializer());
        callback.accept(BazelEventType.BZL_PROCESS_OUTPUT_1_0, new ProcessOutputSerializer());
        callback.accept(BazelEventType.BZL_BUILD_PHASE_STARTED_1_0, new StringEventSerializer());
        callback.accept(BazelEventType.BZL_ACTION_EXECUTED_1_0, new TaskFinishedSerializer());
        callback.accept(BazelEventType.BZL_OUTPUT_DOWNLOAD_FINISHED_1_0, new TaskIdEventSerializer());
        callback.accept(BazelEventType.BZL_TASK_RESULT_1_0, new TaskResultSerializer());
        callback.accept(BazelEventType.BZL_TASK_RESULT_EVENT_1_0, new TaskResultSerializer2());
        callback.accept(BazelEventType.BZL_TEST_STARTED_1_0, new TestSuiteEventSerializer());
        callback.accept(BazelEventType.BZL_TARGET_CONFIGURED_1_0, new TestTargetSerializer());
        callback.accept(BazelEventType.BZL_CONFIGURATION_1_0, new ToolchainEventSerializer());
        callback.accept(BazelEventType.BZL_TEST_ATTEMPT_EVENT_1_0, new TestAttemptSerializer());
    }
}
