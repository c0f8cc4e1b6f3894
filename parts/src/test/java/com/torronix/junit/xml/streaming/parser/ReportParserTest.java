/*
 * Feeds JUnit XML reports to ReportParser.parseStream and records each emitted event as its offset
 * in milliseconds from the suite timestamp followed by the event's text. Failures reported through
 * the failure callback are kept and given ids 101, 102 and so on, and those ids show up in the
 * TestFinished events. The tests cover the connected-device and Firebase dialects, including a
 * flaky test split into one run per attempt, and the rejection of a report of the wrong dialect or
 * with an unknown element.
 */
package com.torronix.junit.xml.streaming.parser;

import com.torronix.scan.eventmodel.TestFinished_1_1;
import com.torronix.scan.eventmodel.TestOutput_1_0;
import com.torronix.scan.eventmodel.TestStarted_1_0;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ReportParserTest {

    /**
     * Both sample reports use this instant as their suite timestamp, so subtracting it gives the
     * offsets that appear in the expected strings.
     */
    private static final long T0 = Instant.parse("2024-05-02T10:15:30Z").toEpochMilli();

    private final List<String> events = new ArrayList<>();
    private final List<Throwable> failures = new ArrayList<>();

    /**
     * The file name shows up in the dialect error message, and 5 is passed through as the first
     * field of every expected event.
     */
    private void parse(Dialect dialect, String xml) {
        ReportParser.parseStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "TEST-report.xml", dialect, 5, Timestamp.of(0),
            (timestamp, data) -> events.add((timestamp.wallClock - T0) + " " + data),
            failure -> {
                failures.add(failure);
                // Returns 100 plus the count of failures so far, so the first failure gets 101 and
                // the second 102.
                return 100L + failures.size();
            });
    }

    @Test
    void androidConnectedReportGivesEachTestWithDeviceSuffixOutcomeAndParsedFailure() {
        // The device, flavor and project properties are appended to each test name in brackets;
        // the empty flavor gives "[]".
        parse(Dialect.ANDROID_CONNECTED, "<?xml version='1.0' encoding='UTF-8'?>\n"
            + "<testsuite name=\"com.example.AppTest\" tests=\"3\" timestamp=\"2024-05-02T10:15:30\">\n"
            + "  <properties><property name=\"device\" value=\"Pixel\"/><property name=\"flavor\" value=\"\"/><property name=\"project\" value=\"app\"/></properties>\n"
            + "  <testcase name=\"passes\" classname=\"com.example.AppTest\" time=\"0.25\"/>\n"
            + "  <testcase name=\"fails\" classname=\"com.example.AppTest\" time=\"1.5\">\n"
            + "    <failure>java.lang.AssertionError: expected 1\n\tat com.example.AppTest.fails(AppTest.java:12)\n</failure>\n"
            + "  </testcase>\n"
            + "  <testcase name=\"skipped\" classname=\"com.example.AppTest\" time=\"0\"><skipped/></testcase>\n"
            + "</testsuite>\n");

        // Tests get ids 1 to 3 in document order, start at offset 0 and finish after their time
        // attribute: 0.25 s gives 250 and 1.5 s gives 1500; the skipped case finishes at 0 with
        // the skipped flag set.
        assertEquals(Arrays.asList(
            "0 " + new TestStarted_1_0(5, 1, null, "passes [Pixel][][app]", "com.example.AppTest", false),
            "250 " + new TestFinished_1_1(5, 1, false, false, null),
            "0 " + new TestStarted_1_0(5, 2, null, "fails [Pixel][][app]", "com.example.AppTest", false),
            "1500 " + new TestFinished_1_1(5, 2, true, false, 101L),
            "0 " + new TestStarted_1_0(5, 3, null, "skipped [Pixel][][app]", "com.example.AppTest", false),
            "0 " + new TestFinished_1_1(5, 3, false, true, null)
        ), events);
        // The first line of the failure text is split into class name and message, and the "at"
        // line becomes the first stack frame.
        PlaceholderException failure = (PlaceholderException) failures.get(0);
        assertEquals("java.lang.AssertionError", failure.getExceptionClassName());
        assertEquals("expected 1", failure.getMessage());
        assertEquals(new StackTraceElement("com.example.AppTest", "fails", "AppTest.java", 12), failure.getStackTrace()[0]);
    }

    @Test
    void firebaseFlakyTestGivesOneFailedRunPerFailureThenAPassingRunWithTheWebLinkAsOutput() {
        // A flaky case with two failures becomes three runs: one failed run per failure, then a
        // passing run.
        parse(Dialect.ANDROID_FIREBASE, "<?xml version='1.0' encoding='UTF-8'?>\n"
            + "<testsuites><testsuite name=\"Pixel-33\" timestamp=\"2024-05-02T10:15:30Z\">\n"
            + "  <testcase name=\"flaky\" classname=\"com.example.AppTest\" time=\"3\" flaky=\"true\">\n"
            + "    <failure>java.lang.Error\n\tat a.B.c(B.java:1)\nnot a frame</failure>\n"
            + "    <failure>java.lang.IllegalStateException\n\tat a.B.c(B.java:1)</failure>\n"
            + "    <webLink>https://console.example/run/1</webLink>\n"
            + "  </testcase>\n"
            + "</testsuite></testsuites>\n");

        // The 3-second time is divided evenly, giving runs at 0 to 1000, 1000 to 2000 and 2000 to
        // 3000; each run repeats the web link as output 1 ms after its start, and only the failed
        // runs carry failure ids 101 and 102.
        assertEquals(Arrays.asList(
            "0 " + new TestStarted_1_0(5, 1, null, "flaky [Pixel-33]", "com.example.AppTest", false),
            "1 " + new TestOutput_1_0(5, 1, "https://console.example/run/1", false),
            "1000 " + new TestFinished_1_1(5, 1, true, false, 101L),
            "1000 " + new TestStarted_1_0(5, 2, null, "flaky [Pixel-33]", "com.example.AppTest", false),
            "1001 " + new TestOutput_1_0(5, 2, "https://console.example/run/1", false),
            "2000 " + new TestFinished_1_1(5, 2, true, false, 102L),
            "2000 " + new TestStarted_1_0(5, 3, null, "flaky [Pixel-33]", "com.example.AppTest", false),
            "2001 " + new TestOutput_1_0(5, 3, "https://console.example/run/1", false),
            "3000 " + new TestFinished_1_1(5, 3, false, false, null)
        ), events);
        // A failure text that breaks off into no frame is kept as the failure, without the parser's frames.
        assertTrue(failures.get(0) instanceof InvalidStacktrace);
        assertEquals(0, failures.get(0).getStackTrace().length);
    }

    @Test
    void reportOfAnotherDialectOrWithAnUnknownElementIsRejected() {
        // A bare testsuite root, unlike the testsuites-wrapped Firebase sample above, is refused
        // with a message naming the file and the dialect.
        IllegalArgumentException wrongDialect = assertThrows(IllegalArgumentException.class, () -> parse(Dialect.ANDROID_FIREBASE,
            "<testsuite name=\"s\" timestamp=\"2024-05-02T10:15:30\"/>"));
        assertEquals("The contents of the JUnit XML 'TEST-report.xml' does not match the 'ANDROID_FIREBASE' dialect.", wrongDialect.getMessage());
        // An element the parser does not know raises ParserException instead of being skipped.
        assertThrows(ParserException.class, () -> parse(Dialect.ANDROID_CONNECTED,
            "<testsuite name=\"s\" timestamp=\"2024-05-02T10:15:30\"><properties/><unknown/></testsuite>"));
    }
}
