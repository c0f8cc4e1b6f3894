/*
 * Parses the Firebase dialect, rooted at testsuites, where test cases are FirebaseTestCase
 * instances with a flaky attribute and an optional webLink element. completeTestCase replaces the
 * base single start/finish pair. It emits one failed run per recorded failure and, for a flaky
 * case with failures, one extra passing run, dividing the test's duration between them.
 * recordStart and recordFinish emit the per-run events and name each run after the test and its
 * suite description.
 */
package com.torronix.junit.xml.streaming.parser;

import com.torronix.enterprise.java.Preconditions;
import com.torronix.scan.eventmodel.TestFinished_1_1;
import com.torronix.scan.eventmodel.TestOutput_1_0;
import com.torronix.scan.eventmodel.TestStarted_1_0;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.time.Duration;
import java.time.Instant;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;

class AndroidFirebaseParser extends AbstractParser<TestCaseInfo> {
    private static final String WEB_LINK_ELEMENT = "webLink";

    AndroidFirebaseParser(
        XMLEventReader xmlEventReader,
        String fileName,
        long taskId,
        EventSink eventSink,
        Timestamp taskReferenceTimestamp,
        Function<Throwable, Long> exceptionDataStore
    ) {
        super(xmlEventReader, fileName, taskId, eventSink, taskReferenceTimestamp, exceptionDataStore);
    }

    @Override
    protected void registerHandlers() {
        super.registerHandlers();
        // The cast holds because newTestCase returns a FirebaseTestCase. Boolean.parseBoolean
        // yields true only for "true" in any letter case; any other text clears the flag.
        handlers.put("flaky", (Consumer<String>) value -> Preconditions.requireNonNull((FirebaseTestCase) currentTestCase).flaky = Boolean.parseBoolean(value));
    }

    protected FirebaseTestCase newFirebaseTestCase() {
        return new FirebaseTestCase();
    }

    @Override
    protected Dialect dialect() {
        return Dialect.ANDROID_FIREBASE;
    }

    @Override
    protected String rootElementName() {
        return TESTSUITES_TAG;
    }

    @Override
    protected void handleStartElement(StartElement startElement) {
        if (WEB_LINK_ELEMENT.equals(startElement.getName().getLocalPart())) {
            readWebLink(startElement);
            return;
        }

        super.handleStartElement(startElement);
    }

    private void readWebLink(StartElement startElement) {
        try {
            // getElementText consumes the text up to the end tag. Its checked exception is wrapped
            // because handleStartElement cannot throw one.
            Preconditions.requireNonNull((FirebaseTestCase) currentTestCase).webLink = reader.getElementText();
        } catch (XMLStreamException e) {
            throw new ParserException("Could not read weblink content", e);
        }
    }

    @Override
    protected void completeTestCase(EndElement endElement) {
        Duration duration = Preconditions.requireNonNull(Preconditions.requireNonNull((FirebaseTestCase) currentTestCase).duration);
        Instant timestamp = Preconditions.requireNonNull(Preconditions.requireNonNull(currentSuite).timestamp);

        // Each recorded failure is reported as a separate failed run; a flaky test gets one more, passing run.
        int runs = ((FirebaseTestCase) currentTestCase).outputs.size();
        // With two failures, flaky set and a duration of 9 s, runs becomes 3 and each run lasts 3
        // s. The failed runs span t to t+3 s and t+3 s to t+6 s, and the passing run spans t+6 s
        // to t+9 s. Without flaky, each of the two failed runs lasts 4.5 s.
        if (runs > 0) {
            if (((FirebaseTestCase) currentTestCase).flaky) {
                runs = runs + 1;
            }

            // The total duration is split evenly between the runs.
            Duration runDuration = duration.dividedBy(runs);

            Instant startTimeStamp = timestamp;
            // Each failure gets its own run, and its own Throwable and failure id.
            for (Failure failure : ((FirebaseTestCase) currentTestCase).outputs) {
                long testId = recordStart(startTimeStamp);
                // Slide the start time along from run to run; the run ends at the next start time
                startTimeStamp = startTimeStamp.plus(runDuration);
                Timestamp endTime = referenceTimestamp.at(startTimeStamp.toEpochMilli());
                Long failureId = exceptionDataStore.apply(toThrowable(failure));
                eventSink.emit(endTime, new TestFinished_1_1(taskId, testId, true, false, failureId));
                // The test case is removed after every run, so the next recordStart registers it
                // in testIds again.
                testIds.remove(currentTestCase);
            }
            // The passing run starts where the last failed run ended and lasts one runDuration.
            if (((FirebaseTestCase) currentTestCase).flaky) {
                recordFinish(runDuration, startTimeStamp);
            }
        } else {
            // With no failures there is one passing run over the whole duration, carrying the
            // skipped flag. A flaky case with no failures also takes this path.
            recordFinish(duration, timestamp);
        }
    }

    private long recordStart(Instant timestamp) {
        long testId = testIds.idFor(Preconditions.requireNonNull((FirebaseTestCase) currentTestCase));
        Timestamp startTime = referenceTimestamp.at(timestamp.toEpochMilli());

        // The suite description is appended to the test name.
        String testName = String.format("%s [%s]",
            ((FirebaseTestCase) currentTestCase).testName,
            Preconditions.requireNonNull(currentSuite).description
        );
        eventSink.emit(
            startTime,
            new TestStarted_1_0(taskId, testId, null, testName, ((FirebaseTestCase) currentTestCase).className, false)
        );

        // startTime.next() places the output event after its start event. Whenever failures exist,
        // every run of the test, including a flaky passing run, gets the link.
        if (((FirebaseTestCase) currentTestCase).webLink != null && ((FirebaseTestCase) currentTestCase).outputs.size() > 0) {
            // The web link is reported as test output when the test has failures.
            eventSink.emit(startTime.next(), new TestOutput_1_0(taskId, testId, ((FirebaseTestCase) currentTestCase).webLink, false));
        }

        return testId;
    }

    private void recordFinish(Duration duration, Instant timestamp) {
        long testId = recordStart(timestamp);
        Timestamp endTime = referenceTimestamp.at(timestamp.plus(duration).toEpochMilli());
        // Only recordFinish reports the skipped flag; failed runs always report it as false.
        eventSink.emit(endTime, new TestFinished_1_1(taskId, testId, false, Preconditions.requireNonNull((FirebaseTestCase) currentTestCase).skipped, null));
        testIds.remove(currentTestCase);
    }

    @Override
    protected TestCaseInfo newTestCase() {
        // Returning FirebaseTestCase here is what makes the casts to FirebaseTestCase throughout
        // this class hold.
        return newFirebaseTestCase();
    }

}
