/*
 * Decodes a gzip-compressed stream through a Kryo Input, where each event is this sequence of
 * fields: type length and type bytes, major and minor version shorts, timestamp, an optional
 * actual timestamp, ordinal, then payload length and payload bytes. readEvent reads the fields in
 * that order, builds EventMetadata and passes it to the sink together with a view of the payload.
 * The type and data buffers are allocated once and reused, so the payload ByteBuffer is valid only
 * until the next read. A field-level failure becomes an IllegalStateException giving the event and
 * field position, wrapped in EventReadException.
 */
package com.torronix.scan.server.eventstream;

import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.torronix.scan.agent.serialization.scan.event.EventDataHolder;
import com.torronix.scan.agent.serialization.scan.event.EventType;
import com.torronix.scan.server.compatibility.BuildToolEventTypes;
import com.torronix.scan.server.compatibility.BuildToolVersionedEventTypes;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.function.IntConsumer;
import java.util.zip.GZIPInputStream;

public final class GzipEventStreamReader extends AbstractEventStreamReader {

    /**
     * The most type-name bytes one event may declare; it also sizes typeBuffer.
     */
    public static final int maxTypeLength = BuildToolEventTypes.maxTypeLength();

    private final Input input;
    private final byte[] typeBuffer;
    private final byte[] dataBuffer;

    public GzipEventStreamReader(InputStream in, int eventSizeLimit, IntConsumer eventSizeMetric) {
        super(eventSizeMetric);
        this.input = new Input(openGzip(in));
        this.typeBuffer = new byte[maxTypeLength];
        // Allocated at the full limit up front, so each reader holds eventSizeLimit bytes whatever
        // sizes the events actually have.
        this.dataBuffer = new byte[eventSizeLimit];
    }

    @Override
    protected void readEvent(EventSink eventSink) throws EventReadException {
        try {
            // These reads must follow the encoded field order; reading one out of order would
            // misalign every later field.
            EventType eventType = readEventType();
            EventDataHolder versionedEventType = readVersionedType(eventType);
            long timestamp = readTimestamp("timestamp");
            // A missing actual timestamp becomes the NO_ACTUAL_TIMESTAMP sentinel that
            // EventMetadata accepts.
            long actualTimestamp = Optional.ofNullable(readOptionalLong("actualTimestamp")) .orElse(EventMetadata.NO_ACTUAL_TIMESTAMP);
            int ordinal = readBoundedInt("ordinal", Integer.MAX_VALUE);
            ByteBuffer payload = readPayload("dataLength", "data", versionedEventType);

            int dataSize = payload.remaining();
            EventMetadata metadata = new EventMetadata(timestamp, actualTimestamp, ordinal, eventType, dataSize);
            eventSink.onEvent(metadata, payload, versionedEventType);
        } catch (IOException | IllegalStateException e) {
            throw new EventReadException(e);
        }
    }

    @Override
    public boolean isEndOfStream() {
        return input.end();
    }

    protected int readBoundedInt(String fieldName, int maxValue) {
        int value = readInt(fieldName);
        // readInt has already rejected negatives, so the accepted range is 0 to maxValue
        // inclusive.
        if (value > maxValue) {
            throw invalidFieldError(fieldName, value + " is not between 0 and " + maxValue);
        }
        return value;
    }

    protected int readInt(String fieldName) {
        advanceField();
        int value;
        try {
            // The true flag selects Kryo's variable-length int encoding, which takes one to five
            // bytes.
            value = input.readInt(true);
        } catch (RuntimeException e) {
            throw invalidFieldError(fieldName, e);
        }
        // Zero passes; only negative values are rejected.
        if (value < 0) {
            throw invalidFieldError(fieldName, value + " is not positive");
        }
        return value;
    }

    private EventType readEventType() {
        try {
            // A length above maxTypeLength fails before any bytes are read into typeBuffer.
            int typeLength = readBoundedInt("typeLength", maxTypeLength);
            readBytes("type", typeLength, typeBuffer);
            // Only the first typeLength bytes are meaningful; later bytes may hold leftovers from
            // a longer earlier type.
            return BuildToolEventTypes.fromPayload(typeLength, typeBuffer);
        } catch (IllegalArgumentException e) {
            throw invalidFieldError("type", e);
        }
    }

    protected void readBytes(String fieldName, int length, byte[] destination) {
        try {
            advanceField();
            // Checking the length first gives a descriptive field error instead of an index
            // failure inside the read.
            if (length > destination.length) {
                throw invalidFieldError(fieldName, "destination array is " + destination.length + " long, read length is " + length);
            }
            // A single read call: getting fewer bytes than requested, such as 4 where 10 were
            // expected, is treated as a truncated event.
            int numRead = input.read(destination, 0, length);
            if (numRead < length) {
                throw invalidFieldError(fieldName, "read " + numRead + " bytes" + ", expecting " + length);
            }
        } catch (KryoException e) {
            throw invalidFieldError(fieldName, e);
        }
    }

    private EventDataHolder readVersionedType(EventType eventType) {
        short major = readVersion("majorVersion");
        short minor = readVersion("minorVersion");
        // The major and minor pair selects the versioned holder that later drives size errors and
        // the sink.
        return BuildToolVersionedEventTypes.forVersion(eventType, major, minor);
    }

    private short readVersion(String fieldName) {
        short value = readShortField(fieldName);
        // readShort reads a fixed two bytes; negative versions are rejected.
        if (value < 0) {
            throw invalidFieldError(fieldName, value + " is not positive");
        }
        return value;
    }

    private short readShortField(String fieldName) {
        try {
            advanceField();
            return input.readShort();
        } catch (RuntimeException e) {
            throw invalidFieldError(fieldName, e);
        }
    }

    private long readTimestamp(String fieldName) {
        // readLongField does not advance the field itself, because readOptionalLong shares it and
        // has already advanced.
        advanceField();
        return readLongField(fieldName);
    }

    private long readLongField(String fieldName) {
        long value;
        try {
            value = input.readLong(true);
        } catch (RuntimeException e) {
            throw invalidFieldError(fieldName, e);
        }
        if (value < 0) {
            throw invalidFieldError(fieldName, value + " is not positive");
        }
        return value;
    }

    private Long readOptionalLong(String fieldName) {
        try {
            advanceField();
            // A boolean flag comes before the value; false means absent and no more bytes are
            // read. The flag and the value share one field index.
            boolean hasValue = input.readBoolean();
            if (!hasValue) {
                return null;
            }
            return readLongField(fieldName);
        } catch (RuntimeException e) {
            throw invalidFieldError(fieldName, e);
        }
    }


    private ByteBuffer readPayload(String lengthFieldName, String dataFieldName, EventDataHolder versionedEventType) {
        int dataLength = readBoundedInt(lengthFieldName, Integer.MAX_VALUE);
        // The declared length is recorded before the limit check, so oversized events are counted
        // too.
        eventSizeMetric.accept(dataLength);
        // With a 1000-byte buffer, a declared length of 1500 throws here before any payload bytes
        // are read.
        if (dataLength > dataBuffer.length) {
            throw oversizedEventError(versionedEventType, dataLength, dataBuffer.length);
        }
        readBytes(dataFieldName, dataLength, dataBuffer);
        // A view over the shared buffer from 0 to dataLength; readEvent takes its remaining() as
        // the event's dataSize.
        return ByteBuffer.wrap(dataBuffer, 0, dataLength);
    }

    /**
     * The GZIPInputStream constructor reads the gzip header at once, so a bad header fails here as
     * an UncheckedIOException.
     */
    private static GZIPInputStream openGzip(InputStream stream) {
        try {
            return new GZIPInputStream(stream);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
        // Closing the Kryo Input also closes the gzip stream beneath it.
        input.close();
    }
}
