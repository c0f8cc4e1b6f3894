/*
 * Streams a JUnit XML report with StAX and turns each testcase element into a test-started and a
 * test-finished event on the event sink. parse walks the reader once and dispatches start and end
 * tags by local name to hooks that subclasses may override. Between events, currentSuite and
 * currentTestCase hold the open suite and test case. Testcase attributes go through the handlers
 * map, failures are collected on the test case, and the events are emitted when the testcase end
 * tag arrives. The reader must already be past StartDocument when parse runs.
 */
package com.torronix.junit.xml.streaming.parser;

import com.torronix.enterprise.java.Preconditions;
import com.torronix.nullability.Nullable;
import com.torronix.scan.eventmodel.TestFinished_1_1;
import com.torronix.scan.eventmodel.TestStarted_1_0;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractParser<T extends TestCaseInfo> {

    /**
     * Default text handler; it discards character data.
     */
    protected static final Logger log = LoggerFactory.getLogger(AbstractParser.class);
    protected static final Consumer<String> ignoreText = s -> {
    };

    protected static final String TESTSUITES_TAG = "testsuites";
    protected static final String TESTSUITE_TAG = "testsuite";
    protected static final String TESTCASE_TAG = "testcase";
    protected static final String FAILURE_TAG = "failure";
    protected static final String SKIPPED_TAG = "skipped";

    protected final XMLEventReader reader;
    private final String fileName;

    protected final long taskId;
    /**
     * Maps the open test case to the id shared by its start and finish events; the entry is
     * removed once both are emitted.
     */
    protected final com.torronix.scan.plugin.internal.ids.IdRegistry<TestCaseInfo> testIds = com.torronix.scan.plugin.internal.ids.IdRegistries.create();
    protected final EventSink eventSink;
    // The reference timestamp of the task
    protected final Timestamp referenceTimestamp;
    /**
     * Receives the Throwable built from a test's failure and returns the id placed in its
     * TestFinished event.
     */
    protected final Function<Throwable, Long> exceptionDataStore;

    /**
     * Keyed by attribute local name and consulted only by readAttributes, so only testcase
     * attributes reach these consumers.
     */
    protected Map<String, Consumer<String>> handlers = new HashMap<>();

    /**
     * Receives all non-ignorable character data seen by parse; no shown code replaces the ignoring
     * default.
     */
    protected Consumer<String> textHandler = ignoreText;

    /**
     * Non-null only between a testsuite start tag and its end tag; completeTestCase reads the
     * suite timestamp from it.
     */
    @Nullable
    protected TestEvent currentSuite;
    @Nullable
    protected T currentTestCase;

    AbstractParser(
        XMLEventReader xmlEventReader,
        String fileName,
        long taskId,
        EventSink eventSink,
        Timestamp taskReferenceTimestamp,
        Function<Throwable, Long> exceptionDataStore
    ) {
        this.reader = xmlEventReader;
        this.fileName = fileName;
        this.taskId = taskId;
        this.eventSink = eventSink;
        this.referenceTimestamp = taskReferenceTimestamp;
        this.exceptionDataStore = exceptionDataStore;
        // A subclass override of registerHandlers runs here, before the subclass's own field
        // initializers. It may rely only on inherited state such as handlers, which the field
        // initializer has already created.
        registerHandlers();
    }

    public void parse() throws XMLStreamException {
        // Fails before any event is consumed if the root element does not match this dialect.
        checkDialect();

        while (reader.hasNext()) {
            XMLEvent event = reader.nextEvent();

            if (event.isStartElement()) {
                StartElement startElement = event.asStartElement();
                switch (startElement.getName().getLocalPart()) {
                    case TESTSUITES_TAG:
                        startTestSuites(startElement);
                        break;
                    case TESTSUITE_TAG:
                        // requireNull rejects a testsuite nested in an open one. The new TestEvent
                        // must exist before startTestSuite stores the timestamp and name on it.
                        Preconditions.requireNull(currentSuite);
                        currentSuite = new TestEvent();
                        startTestSuite(startElement);
                        break;
                    case TESTCASE_TAG:
                        // The test case is created before its attributes are read, so the
                        // attribute handlers find it in currentTestCase.
                        Preconditions.requireNull(currentTestCase);
                        currentTestCase = newTestCase();
                        readAttributes(startElement);
                        break;
                    case FAILURE_TAG:
                        Preconditions.requireNonNull(currentTestCase);
                        readFailure(startElement);
                        break;
                    case SKIPPED_TAG:
                        Preconditions.requireNonNull(currentTestCase);
                        markSkipped(startElement);
                        break;
                    default:
                        handleStartElement(startElement);
                        break;
                }
            } else if (event.isEndElement()) {
                EndElement endElement = event.asEndElement();
                switch (endElement.getName().getLocalPart()) {
                    case TESTSUITES_TAG:
                        endTestSuites(endElement);
                        break;
                    case TESTSUITE_TAG:
                        Preconditions.requireNonNull(currentSuite);
                        endTestSuite(endElement);
                        // The field is cleared only after the end hook has run, so the hook can
                        // still read the suite, and the next testsuite start passes its null
                        // check.
                        currentSuite = null;
                        break;
                    case TESTCASE_TAG:
                        Preconditions.requireNonNull(currentTestCase);
                        completeTestCase(endElement);
                        // Clearing the field lets the next testcase pass the requireNull check. It
                        // also makes failure or skipped tags outside a testcase fail their
                        // non-null checks.
                        currentTestCase = null;
                        break;
                    case FAILURE_TAG:
                        endFailure(endElement);
                        break;
                    case SKIPPED_TAG:
                        endSkipped(endElement);
                        break;
                    default:
                        handleEndElement(endElement);
                        break;
                }
            } else if (event.isCharacters()) {
                final Characters characters = event.asCharacters();
                // Whitespace the reader marks as ignorable is dropped; all other text goes to
                // textHandler.
                if (!characters.isIgnorableWhiteSpace()) {
                    textHandler.accept(characters.getData());
                }
            }
        }
    }

    private void checkDialect() throws XMLStreamException {
        // peek does not consume the event, so the root element still reaches the loop in parse.
        // This relies on createParser having already taken the StartDocument event.
        StartElement xmlEvent = reader.peek().asStartElement();
        String startEventName = xmlEvent.getName().getLocalPart();
        Preconditions.checkArgument(rootElementName().equals(startEventName),
            () -> String.format("The contents of the JUnit XML '%s' does not match the '%s' dialect.",
                fileName,
                dialect()));
    }

    protected abstract T newTestCase();

    protected abstract Dialect dialect();

    protected abstract String rootElementName();

    protected void registerHandlers() {
        handlers.put("name", this::setName);
        handlers.put("classname", this::setClassName);
        handlers.put("time", this::setTime);
    }

    private void setName(String value) {
        Preconditions.requireNonNull(currentTestCase).setTestName(value);
    }

    private void setClassName(String value) {
        Preconditions.requireNonNull(currentTestCase).setClassName(value);
    }

    /**
     * A negative time such as "-0.2" (-200 ms) records a Failure with the message "Negative
     * duration detected: PT-0.2S" and stores zero. The test is then reported as failed.
     */
    private void setTime(String value) {
        Duration duration = parseDuration(value);
        if (duration.isNegative()) {
            addFailure("Negative duration detected: " + duration);
            duration = Duration.ZERO;
        }
        Preconditions.requireNonNull(currentTestCase).setDuration(duration);
    }

    private static Duration parseDuration(String value) {
        // The value is seconds as a decimal and is rounded to whole milliseconds: "1.5" gives 1500
        // ms, and "0.0004" gives 0.4, which rounds to 0 ms. Non-numeric text makes
        // Double.parseDouble throw NumberFormatException.
        return Duration.ofMillis(Math.round(Double.parseDouble(value) * TimeUnit.SECONDS.toMillis(1)));
    }

    protected void markSkipped(StartElement startElement) {
        Preconditions.requireNonNull(currentTestCase).skipped = true;
    }

    protected void endSkipped(EndElement endElement) {
        // nothing yet
    }

    protected void readFailure(StartElement startElement) throws XMLStreamException {
        // getElementText consumes the element's text up to its end tag. The whole text is passed
        // to a new Failure on the current test case.
        addFailure(reader.getElementText());
    }

    private void addFailure(String elementText) {
        Preconditions.requireNonNull(currentTestCase).outputs.add(new Failure(elementText));
    }

    protected void endFailure(EndElement endElement) {
        // nothing yet
    }

    protected void handleStartElement(StartElement startElement) {
        // By default any tag not handled by parse or a subclass aborts the parse.
        throw new ParserException(String.format("Unknown element encountered '%s'", startElement.getName()));
    }

    protected void handleEndElement(EndElement endElement) {
        throw new ParserException(String.format("Unknown element encountered '%s'", endElement.getName()));
    }

    protected void readAttributes(StartElement startElement) {
        Iterator<Attribute> attributeIterator = startElement.getAttributes();
        while (attributeIterator.hasNext()) {
            Attribute attribute = attributeIterator.next();
            // Attributes are matched by local name only. Names without a handler are logged at
            // debug level and skipped.
            Consumer<String> handler = handlers.get(attribute.getName().getLocalPart());
            if (handler == null) {
                log.debug("Unhandled attribute in testcase [{}]", attribute.getName());
                continue;
            }
            handler.accept(attribute.getValue());
        }
    }

    protected void completeTestCase(EndElement endElement) {
        TestEvent notNullSuite = Preconditions.requireNonNull(currentSuite);
        // Every test case in a suite starts at the suite timestamp and ends that plus its
        // duration. With a suite at 10:00:00 and time "2.5", the events are stamped 10:00:00 and
        // 10:00:02.5, each converted through referenceTimestamp.
        Instant timestamp = Preconditions.requireNonNull(notNullSuite.timestamp);

        Timestamp startTime = referenceTimestamp.at(timestamp.toEpochMilli());
        T notNullTestcase = Preconditions.requireNonNull(currentTestCase);
        long testId = testIds.idFor(notNullTestcase);
        eventSink.emit(startTime, new TestStarted_1_0(taskId, testId, null, notNullTestcase.testName, notNullTestcase.className, false));

        Timestamp endTime = referenceTimestamp.at(timestamp.plus(Preconditions.requireNonNull(notNullTestcase.duration)).toEpochMilli());
        // A test counts as failed when any Failure was recorded, including one added for a
        // negative duration.
        boolean failed = !currentTestCase.outputs.isEmpty();

        // Only the first recorded failure is turned into a Throwable and stored. A passing test
        // reports a null failure id.
        Long failureId = failed ? exceptionDataStore.apply(toThrowable(currentTestCase.outputs.get(0))) : null;

        eventSink.emit(endTime, new TestFinished_1_1(taskId, testId, failed, currentTestCase.skipped, failureId));
        // Removing the entry ends this test case's registration in testIds once both events are
        // emitted.
        testIds.remove(currentTestCase);
    }

    protected static Throwable toThrowable(Failure failure) {
        try {
            return StacktraceParser.parse(Preconditions.requireNonNull(failure.stacktrace));
        } catch (InvalidStacktrace e) {
            // A stack trace that cannot be parsed yields the InvalidStacktrace itself, with its
            // own stack cleared. The failure still gets a stored Throwable and an id instead of
            // aborting the parse.
            e.setStackTrace(new StackTraceElement[0]);
            return e;
        }
    }

    protected void startTestSuite(StartElement startElement) {
        // The timestamp and name attributes are read without a presence check. The parsed
        // timestamp becomes the start time of every test case in this suite.
        String timestamp = startElement.getAttributeByName(XmlNames.TIMESTAMP_ATTRIBUTE).getValue();
        TestEvent notNullSuite = Preconditions.requireNonNull(currentSuite);
        notNullSuite.timestamp = TimestampParser.parse(timestamp);
        notNullSuite.description = startElement.getAttributeByName(XmlNames.NAME_ATTRIBUTE).getValue();
    }

    protected void endTestSuite(EndElement endElement) {
        // nothing yet
    }

    /**
     * The testsuites and testsuite end hooks do nothing here; subclasses may override them.
     */
    protected void startTestSuites(StartElement startElement) {
        // nothing yet
    }

    protected void endTestSuites(EndElement endElement) {
        // nothing yet
    }

}
