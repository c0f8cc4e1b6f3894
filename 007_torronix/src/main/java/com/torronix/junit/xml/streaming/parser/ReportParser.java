/*
 * Entry point that opens a JUnit XML report, builds a StAX event reader from a shared factory and
 * runs the parser for the requested dialect. Checked I/O and XML errors are rethrown as
 * ParserException.
 */
package com.torronix.junit.xml.streaming.parser;

import com.torronix.enterprise.java.Preconditions;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

public class ReportParser {

    /**
     * Shared by all calls; the properties set in the static block apply to every reader it
     * creates.
     */
    private static final XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();

    static {
        // Turns off resolution of external entities and DTD processing for all reports read
        // through this factory.
        xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
        xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
    }

    public static void parseFile(
        File report,
        Dialect dialect,
        long taskId,
        Timestamp taskReferenceTimestamp,
        EventSink eventSink,
        Function<Throwable, Long> exceptionDataStore
    ) {
        // try-with-resources closes the file even if parsing throws. The file name is passed along
        // only for error messages.
        try (FileInputStream fis = new FileInputStream(report)) {
            parseStream(fis, report.getName(), dialect, taskId, taskReferenceTimestamp, eventSink, exceptionDataStore);
        } catch (IOException e) {
            throw new ParserException(e);
        }
    }

    @SuppressFBWarnings("XXE_XMLSTREAMREADER")
    public static
    <T extends EventSink> void parseStream(
        InputStream report,
        String fileName,
        Dialect dialect,
        long taskId,
        Timestamp taskReferenceTimestamp,
        T eventSink,
        Function<Throwable, Long> exceptionDataStore
    ) {
        // parseStream takes ownership of the caller's stream and closes it when parsing ends or
        // fails.
        try (InputStream autocloseReport = report) {
            XMLEventReader xmlEventReader = xmlInputFactory.createXMLEventReader(autocloseReport);
            // A reader with no events is rejected before any parser is built.
            if (!xmlEventReader.hasNext()) {
                throw new ParserException("Missing root element.");
            }
            AbstractParser<?> parser = createParser(xmlEventReader, fileName, dialect, taskId, taskReferenceTimestamp, eventSink, exceptionDataStore);
            parser.parse();
        } catch (XMLStreamException | IOException e) {
            // Checked exceptions are wrapped. ParserException and other runtime exceptions thrown
            // by the parser pass through unchanged.
            throw new ParserException(e);
        }
    }

    private static AbstractParser<?> createParser(
        XMLEventReader xmlEventReader,
        String fileName,
        Dialect dialect,
        long taskId,
        Timestamp taskReferenceTimestamp,
        EventSink eventSink,
        Function<Throwable, Long> exceptionDataStore
    ) throws XMLStreamException {
        // Consuming StartDocument here is what lets checkDialect peek directly at the root
        // element.
        Preconditions.checkState(xmlEventReader.nextEvent().isStartDocument(), () -> "xmlEventReader is in invalid state, StartDocument expected");
        switch (dialect) {
            case ANDROID_FIREBASE:
                return new AndroidFirebaseParser(xmlEventReader, fileName, taskId, eventSink, taskReferenceTimestamp, exceptionDataStore);
            case ANDROID_CONNECTED:
                return new AndroidConnectedParser(xmlEventReader, fileName, taskId, eventSink, taskReferenceTimestamp, exceptionDataStore);
            default:
                // The message lists every enum constant, currently "'ANDROID_CONNECTED' or
                // 'ANDROID_FIREBASE'".
                String dialects = Arrays.stream(Dialect.values())
                    .map(v -> "'" + v + "'")
                    .collect(Collectors.joining(" or "));
                throw new ParserException(String.format("Unsupported dialect '%s', expected either %s", dialect, dialects));
        }
    }
}
