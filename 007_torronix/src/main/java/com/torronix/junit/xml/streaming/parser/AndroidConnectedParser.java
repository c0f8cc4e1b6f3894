/*
 * Parses the Android connected-test dialect, whose root is a single testsuite with a properties
 * block ahead of its test cases. Property elements set the device, flavor and project values, and
 * other unknown elements fall back to the base class, which rejects them. Every test name gets the
 * three values appended, so the properties block must end before the first testcase is read.
 */
package com.torronix.junit.xml.streaming.parser;

import com.torronix.enterprise.java.Preconditions;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.events.EndElement;
import javax.xml.stream.events.StartElement;

class AndroidConnectedParser extends AbstractParser<TestCaseInfo> {

    private static final String PROPERTIES_ELEMENT = "properties";
    private static final String PROPERTY_ELEMENT = "property";

    private static final String DEVICE_PROPERTY = "device";
    private static final String FLAVOR_PROPERTY = "flavor";
    private static final String PROJECT_PROPERTY = "project";

    /**
     * Set when the properties end tag is seen and never reset; readAttributes refuses any testcase
     * read before that.
     */
    private boolean propertiesClosed;

    /**
     * Empty defaults keep the suffix well-formed: a missing property shows as "[]".
     */
    private String device = "";
    private String flavor = "";
    private String project = "";

    AndroidConnectedParser(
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
    protected TestCaseInfo newTestCase() {
        return new TestCaseInfo();
    }

    @Override
    protected Dialect dialect() {
        return Dialect.ANDROID_CONNECTED;
    }

    @Override
    protected String rootElementName() {
        // The root is testsuite itself, so the testsuites hooks are never reached for a
        // well-formed report in this dialect.
        return TESTSUITE_TAG;
    }

    @Override
    protected void handleStartElement(StartElement startElement) {
        switch (startElement.getName().getLocalPart()) {
            case PROPERTIES_ELEMENT:
                startProperties(startElement);
                return;
            case PROPERTY_ELEMENT:
                readProperty(startElement);
                return;
            default:
                super.handleStartElement(startElement);
        }
    }

    private void readProperty(StartElement startElement) {
        // Both name and value attributes are read without a presence check.
        String name = startElement.getAttributeByName(XmlNames.NAME_ATTRIBUTE).getValue();
        String value = startElement.getAttributeByName(XmlNames.VALUE_ATTRIBUTE).getValue();
        switch (name) {
            case DEVICE_PROPERTY:
                this.device = value;
                break;
            case FLAVOR_PROPERTY:
                this.flavor = value;
                break;
            case PROJECT_PROPERTY:
                this.project = value;
                break;
            // Property names other than the three known ones are logged at debug level and do not
            // affect test names.
            default:
                log.debug("Unknown Property [{}={}]", name, value);
        }
    }

    private void startProperties(StartElement startElement) {
        // Do nothing
    }

    @Override
    protected void handleEndElement(EndElement endElement) {
        switch (endElement.getName().getLocalPart()) {
            case PROPERTIES_ELEMENT:
                endProperties(endElement);
                return;
            case PROPERTY_ELEMENT:
                endProperty(endElement);
                return;
            default:
                super.handleEndElement(endElement);
        }
    }

    /**
     * The `properties` element must be closed before a testcase is read, so that all properties are known.
     * The property values are then appended to the test name.
     */
    @Override
    protected void readAttributes(StartElement startElement) {
        // This check runs before any attribute is applied to the new test case.
        Preconditions.checkState(propertiesClosed, () -> "properties element is missing");

        super.readAttributes(startElement);

        TestCaseInfo notNullTestCase = Preconditions.requireNonNull(currentTestCase);

        // The prefix is a space, with no delimiter between entries. Device "pixel", flavor "" and
        // project "app" turn "testLogin" into "testLogin [pixel][][app]".
        String testPropertiesSuffix = Stream.of(device, flavor, project)
            .map(p -> "[" + p + "]")
            .collect(Collectors.joining("", " ", ""));
        notNullTestCase.testName = notNullTestCase.testName + testPropertiesSuffix;
    }

    private void endProperty(EndElement endElement) {
        // do nothing
    }

    private void endProperties(EndElement endElement) {
        propertiesClosed = true;
    }

}
