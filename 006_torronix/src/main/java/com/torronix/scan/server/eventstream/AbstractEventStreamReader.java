/*
 * Pulls events one at a time from a stream into an EventSink, and counts which event and which
 * field within it is being read so that error messages can point at the failure. readNext is
 * final: it checks for end of stream, resets the field counter, hands off to the subclass's
 * readEvent, then counts the event. Subclasses call advanceField before each field and build their
 * exceptions through the error helpers here.
 */
package com.torronix.scan.server.eventstream;

import com.torronix.scan.agent.serialization.scan.event.EventDataHolder;

import java.io.IOException;
import java.util.function.IntConsumer;

abstract class AbstractEventStreamReader implements EventStreamReader {

    protected final IntConsumer eventSizeMetric;
    private int fieldIndex;
    private int eventIndex;

    protected AbstractEventStreamReader(IntConsumer eventSizeMetric) {
        this.eventSizeMetric = eventSizeMetric;
    }

    @Override
    public final boolean readNext(EventSink eventSink) throws IOException {
        if (isEndOfStream()) {
            return false;
        }
        // Starting at -1 means the first advanceField call numbers the first field 0.
        fieldIndex = -1;
        readEvent(eventSink);
        // The count only advances when readEvent returns normally, so an error message carries the
        // 0-based index of the failing event.
        eventIndex++;
        // The result says whether more events follow, so the last event is delivered with a false
        // result; a one-event stream yields that event and false on the first call.
        return !isEndOfStream();
    }

    public abstract boolean isEndOfStream();

    protected abstract void readEvent(EventSink eventSink) throws IOException;

    /**
     * Call before reading a field to assist in reporting errors
     */
    protected void advanceField() {
        fieldIndex++;
    }

    protected IllegalStateException invalidFieldError(String fieldName, String message) {
        return invalidFieldError(fieldName, message, null);
    }

    protected IllegalStateException invalidFieldError(String fieldName, Throwable cause) {
        return invalidFieldError(fieldName, cause.getMessage(), cause);
    }

    protected IllegalStateException invalidFieldError(String fieldName, String message, Throwable cause) {
        // For example, a bad third field in the fourth event reads "Event 3 is invalid - [2]
        // ordinal: ...".
        return new IllegalStateException("Event " + eventIndex + " is invalid - [" + fieldIndex + "] " + fieldName + ": " + message, cause);
    }

    protected EventSizeExceededException oversizedEventError(EventDataHolder type, long eventSize, long eventSizeLimit) {
        return new EventSizeExceededException(String.format("Data payload size %d of event %d exceeds max allowed size of %d (type: %s)", eventSize, eventIndex, eventSizeLimit, type.displayName()), type, eventSize, eventSizeLimit);
    }
}
