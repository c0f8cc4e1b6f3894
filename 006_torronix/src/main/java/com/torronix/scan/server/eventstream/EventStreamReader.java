/*
 * Contract for readers that pull events from a scan payload stream, handing each one to an
 * EventSink callback. create picks the reader for a Format. Two runtime exceptions carry read
 * failures and the details of an oversized event.
 */
package com.torronix.scan.server.eventstream;

import com.torronix.ratpack.support2.UnhandledSwitchValueException;
import com.torronix.scan.agent.serialization.scan.event.EventDataHolder;
import com.torronix.scan.server.serialization.Format;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.function.IntConsumer;

public interface EventStreamReader extends AutoCloseable {
    /**
     * In the shown base class the result is true while more events remain after the one just
     * delivered.
     */
    boolean readNext(EventSink eventSink) throws IOException;

    @Override
    void close() throws IOException;

    interface EventSink {
        /**
         * GzipEventStreamReader passes a view of one buffer that it reuses for every event, so a
         * sink must consume or copy data before returning.
         */
        void onEvent(EventMetadata metadata, ByteBuffer data, EventDataHolder eventDataHolder) throws IOException;
    }

    /**
     * For GzipEventStreamReader, maxEventSize sizes the payload buffer and is the limit for each
     * event, and eventSizeMetric receives each declared payload length.
     */
    static EventStreamReader create(Format eventStreamSerializationFormat, InputStream scanPayloadStream, int maxEventSize, IntConsumer eventSizeMetric) {
        switch(eventStreamSerializationFormat) {
            case V2:
                return new KryoScanEventReader(scanPayloadStream, maxEventSize, eventSizeMetric);
            case V1:
                return new GzipEventStreamReader(scanPayloadStream, maxEventSize, eventSizeMetric);
            default:
                throw new UnhandledSwitchValueException("Unknown payload version " + eventStreamSerializationFormat);
        }
    }

    final class EventReadException extends RuntimeException {
        public EventReadException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * Carries the event type, the size and the limit as fields, so callers can report or measure
     * the rejection without parsing the message.
     */
    final class EventSizeExceededException extends RuntimeException {
        public final EventDataHolder type;
        public final long eventSize;
        public final long eventSizeLimit;

        public EventSizeExceededException(String message, EventDataHolder type, long eventSize, long eventSizeLimit) {
            super(message);
            this.type = type;
            this.eventSize = eventSize;
            this.eventSizeLimit = eventSizeLimit;
        }
    }
}
