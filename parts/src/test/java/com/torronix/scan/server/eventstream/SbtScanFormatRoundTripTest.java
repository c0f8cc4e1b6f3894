/*
 * Writes twenty sbt events with the agent's ScanSerializer and reads them back with the server's
 * Kryo reader and codec. Each event is compared as a line of type, timestamp, end timestamp,
 * sequence number and a recursive description of its data. The events include empty strings,
 * nulls, repeated list elements, nested holders and maps, so any field that the writer, reader or
 * registry loses or alters changes a line. describe turns both sides into text by their public
 * fields, so the event classes need no equals.
 */
package com.torronix.scan.server.eventstream;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.enterprise.version.buildagent.BuildToolVersion;
import com.torronix.scan.agent.serialization.scan.event.ScanEvent;
import com.torronix.scan.agent.serialization.scan.event.SbtEventType;
import com.torronix.scan.agent.serialization.scan.serializer.ScanSerializer;
import com.torronix.scan.eventmodel.sbt.SbtBuildFinished_1_0;
import com.torronix.scan.eventmodel.sbt.SbtBuildId_2_0;
import com.torronix.scan.eventmodel.sbt.SbtBuildModes_1_0;
import com.torronix.scan.eventmodel.sbt.SbtBuildStarted_1_0;
import com.torronix.scan.eventmodel.sbt.SbtFailure_1_0;
import com.torronix.scan.eventmodel.sbt.SbtJvm_1_0;
import com.torronix.scan.eventmodel.sbt.SbtProjectId_2_0;
import com.torronix.scan.eventmodel.sbt.SbtUserTag_1_0;
import com.torronix.scan.eventmodel.sbt.exception.SbtExceptionData_1_0;
import com.torronix.scan.eventmodel.sbt.exception.SbtException_1_0;
import com.torronix.scan.eventmodel.sbt.exception.SbtStackFrame_1_0;
import com.torronix.scan.eventmodel.sbt.exception.SbtStackTrace_1_0;
import com.torronix.scan.eventmodel.sbt.file.SbtFileRefRootType_1;
import com.torronix.scan.eventmodel.sbt.file.SbtFileRefRoots_1_0;
import com.torronix.scan.eventmodel.sbt.file.SbtFileRef_1_0;
import com.torronix.scan.eventmodel.sbt.output.SbtOutputSpan_1_0;
import com.torronix.scan.eventmodel.sbt.output.SbtOutputStyledText_1_1;
import com.torronix.scan.eventmodel.sbt.task.SbtReference_1_0;
import com.torronix.scan.eventmodel.sbt.task.SbtScope_1_0;
import com.torronix.scan.eventmodel.sbt.task.SbtScopedKey_1_0;
import com.torronix.scan.eventmodel.sbt.task.SbtScopedKeysData_1_0;
import com.torronix.scan.eventmodel.sbt.task.SbtSourcePosition_1_0;
import com.torronix.scan.eventmodel.sbt.task.SbtSourceRef_1_0;
import com.torronix.scan.eventmodel.sbt.task.SbtTaskDetails_1_0;
import com.torronix.scan.eventmodel.sbt.task.SbtTaskFinished_1_1;
import com.torronix.scan.eventmodel.sbt.task.SbtTaskId_2_0;
import com.torronix.scan.eventmodel.sbt.task.SbtTaskOutcome_1;
import com.torronix.scan.eventmodel.sbt.task.SbtTaskStarted_1_0;
import com.torronix.scan.eventmodel.sbt.test.SbtForkOptions_1_0;
import com.torronix.scan.eventmodel.sbt.test.SbtTestCaseFailure_1_0;
import com.torronix.scan.eventmodel.sbt.test.SbtTestCaseFinished_1_0;
import com.torronix.scan.eventmodel.sbt.test.SbtTestSuiteFinished_1_0;
import com.torronix.scan.eventmodel.sbt.test.SbtTestSuiteStarted_1_0;
import com.torronix.scan.server.serialization.codec.KryoEventSerializer;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

class SbtScanFormatRoundTripTest {

    @Test
    void sbtEventsRoundTripThroughWriterReaderAndRegistry() throws Exception {
        // An empty path relative to the build root, reused by the build id and fork options
        // events.
        SbtFileRef_1_0 buildRoot = new SbtFileRef_1_0(SbtFileRefRootType_1.BUILD_ROOT, "");
        // The file ref roots are keyed by root type; describe sorts the entries, so the map type
        // read back does not matter.
        Map<SbtFileRefRootType_1, String> roots = new EnumMap<>(SbtFileRefRootType_1.class);
        roots.put(SbtFileRefRootType_1.USER_HOME, "/home/u");
        roots.put(SbtFileRefRootType_1.BUILD_ROOT, "/home/u/app");
        SbtSourceRef_1_0 source = new SbtSourceRef_1_0(asList(new SbtSourcePosition_1_0(new SbtFileRef_1_0(SbtFileRefRootType_1.BUILD_ROOT, "build.sbt"), 12)), true);
        Map<Long, SbtScopedKey_1_0> keys = new TreeMap<>();
        // The two keys leave different scope arguments null, so nulls in several positions are
        // written and read.
        keys.put(1L, new SbtScopedKey_1_0(new SbtScope_1_0(SbtReference_1_0.PROJECT, 2L, "test", null), "test"));
        keys.put(4L, new SbtScopedKey_1_0(new SbtScope_1_0(SbtReference_1_0.BUILD, null, null, "compile"), "scalacOptions"));
        // Sequence numbers run from 0 to 19 in list order. Only the task finished event has an end
        // timestamp, 1030, and its start of 1010 is earlier than the events before it.
        List<ScanEvent<?>> events = asList(
            new ScanEvent<>(SbtEventType.SBT_BUILD_STARTED_1_0, 1000, null, 0, new SbtBuildStarted_1_0("1.10.7")),
            new ScanEvent<>(SbtEventType.SBT_JVM_1_0, 1000, null, 1, new SbtJvm_1_0("17", "vendor", "rt", "17.0.1", "61.0", null, "vm", "17.0.1", "vendor")),
            new ScanEvent<>(SbtEventType.SBT_BUILD_MODES_1_0, 1000, null, 2, new SbtBuildModes_1_0(false, true, false, false, true, false)),
            new ScanEvent<>(SbtEventType.SBT_USER_TAG_1_0, 1001, null, 3, new SbtUserTag_1_0("")),
            new ScanEvent<>(SbtEventType.SBT_FILE_REF_ROOTS_1_0, 1002, null, 4, new SbtFileRefRoots_1_0(roots)),
            new ScanEvent<>(SbtEventType.SBT_BUILD_ID_2_0, 1003, null, 5, new SbtBuildId_2_0(1, buildRoot)),
            new ScanEvent<>(SbtEventType.SBT_PROJECT_ID_2_0, 1003, null, 6, new SbtProjectId_2_0(2, 1, "app")),
            new ScanEvent<>(SbtEventType.SBT_TASK_ID_2_0, 1010, null, 7, new SbtTaskId_2_0(1, "test", new SbtTaskDetails_1_0(
                "test", source, asList(3L, 4L), null, Collections.emptyList(), null, asList(5L, 6L), asList(1L)))),
            new ScanEvent<>(SbtEventType.SBT_TASK_STARTED_1_0, 1010, null, 8, new SbtTaskStarted_1_0(1, 9)),
            new ScanEvent<>(SbtEventType.SBT_OUTPUT_STYLED_TEXT_1_1, 1011, null, 9, new SbtOutputStyledText_1_1(asList(new SbtOutputSpan_1_0("[info] ok"), new SbtOutputSpan_1_0("[info] ok")), 1L)),
            new ScanEvent<>(SbtEventType.SBT_FORK_OPTIONS_1_0, 1012, null, 10, new SbtForkOptions_1_0(1, null, buildRoot, asList("-Xmx1g", "-Xss4m"))),
            new ScanEvent<>(SbtEventType.SBT_TEST_SUITE_STARTED_1_0, 1012, null, 11, new SbtTestSuiteStarted_1_0(1, 1L, "AppSpec", "JUnit", 1L)),
            new ScanEvent<>(SbtEventType.SBT_TEST_CASE_FINISHED_1_0, 1020, null, 12, new SbtTestCaseFinished_1_0(1, 1, "fails", "Failure", 8)),
            new ScanEvent<>(SbtEventType.SBT_TEST_CASE_FAILURE_1_0, 1020, null, 13, new SbtTestCaseFailure_1_0(1, 1)),
            new ScanEvent<>(SbtEventType.SBT_TEST_SUITE_FINISHED_1_0, 1021, null, 14, new SbtTestSuiteFinished_1_0(1, "Failed")),
            new ScanEvent<>(SbtEventType.SBT_TASK_FINISHED_1_1, 1010, 1030L, 15, new SbtTaskFinished_1_1(1, 9, SbtTaskOutcome_1.FAILED, 1L, asList(4L), null)),
            new ScanEvent<>(SbtEventType.SBT_FAILURE_1_0, 1030, null, 16, new SbtFailure_1_0(null, "tests failed", 2L)),
            new ScanEvent<>(SbtEventType.SBT_SCOPED_KEYS_DATA_1_0, 1031, null, 17, new SbtScopedKeysData_1_0(keys)),
            new ScanEvent<>(SbtEventType.SBT_EXCEPTION_DATA_1_0, 1032, null, 18, new SbtExceptionData_1_0(
                Collections.singletonMap(1L, new SbtException_1_0("java.lang.AssertionError", null, 1, asList(2L))),
                Collections.singletonMap(1L, new SbtStackTrace_1_0(asList(1L, 1L))),
                Collections.singletonMap(1L, new SbtStackFrame_1_0("AppSpec", "fails", null, 0)))),
            new ScanEvent<>(SbtEventType.SBT_BUILD_FINISHED_1_0, 1040, null, 19, new SbtBuildFinished_1_0(true)));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is written for sbt 1.10.7 with agent 1.0 and goes to an in-memory buffer.
        ScanSerializer serializer = new ScanSerializer(
            new BuildAgentToolVersion(BuildToolType.SBT, BuildToolVersion.parse("1.10.7"), BuildAgentVersion.parse("1.0")), out);
        // The raw cast lets each wildcard-typed event pass to write.
        events.forEach(event -> serializer.write((ScanEvent) event));
        // The serializer is closed before reading, so everything written is in the buffer.
        serializer.close();

        KryoEventSerializer decoder = new KryoEventSerializer();
        List<String> read = new ArrayList<>();
        // A 4096-byte read buffer; the size callback ignores what it is given.
        try (EventStreamReader reader = new KryoScanEventReader(new ByteArrayInputStream(out.toByteArray()), 4096, size -> { })) {
            // The actual timestamp is read only where the metadata has one, and null otherwise, so
            // it lines up with each event's end timestamp; the ordinal lines up with the sequence
            // number.
            while (reader.readNext((metadata, data, type) -> read.add(type + " " + metadata.timestamp + " "
                + (metadata.hasActualTimestamp() ? metadata.actualTimestamp : null) + " " + metadata.ordinal + " " + describe(decoder.deserialize(data, type))))) {
            }
        }
        // The expected lines come from the events as built, through the same describe, so the two
        // lists are equal only if every event came back in order with equal data.
        assertEquals(events.stream().map(e -> e.type + " " + e.timestamp + " " + e.endTimestamp + " " + e.sequenceNumber + " " + describe(e.data))
            .collect(Collectors.toList()), read);
    }

    /**
     * A holder as its class name and public fields, recursively; maps in key order.
     */
    private static String describe(Object value) {
        // Leaves, that is null, strings, numbers, booleans and enum constants, print as
        // themselves.
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Enum) {
            // Strings are quoted, so an empty string prints as '' and a null as null, keeping the
            // two apart.
            return value instanceof String ? "'" + value + "'" : String.valueOf(value);
        }
        if (value instanceof List) {
            // Lists keep their order and duplicates, such as the two equal output spans and the
            // frame list 1, 1.
            return ((List<?>) value).stream().map(SbtScanFormatRoundTripTest::describe).collect(Collectors.toList()).toString();
        }
        if (value instanceof Map) {
            // Entries are sorted by their described keys as strings, so 10 sorts before 2; the
            // same rule applies to both sides.
            Map<String, String> entries = new TreeMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> entries.put(describe(k), describe(v)));
            return entries.toString();
        }
        List<String> fields = new ArrayList<>();
        // Only public fields, inherited ones included, are read; non-public state is not compared.
        for (Field field : value.getClass().getFields()) {
            try {
                fields.add(field.getName() + "=" + describe(field.get(value)));
            } catch (IllegalAccessException e) {
                // Turns the checked exception from field access into a test failure.
                throw new AssertionError(e);
            }
        }
        // The simple class name followed by the field list, for example Name[a=1, b='x'].
        return value.getClass().getSimpleName() + fields;
    }
}
