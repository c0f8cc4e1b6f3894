/*
 * Decodes a gzip-compressed stream of scan events in which each event's fields are stored relative
 * to the previous event. The constructor first consumes the uncompressed scan header, requires the
 * V2 event stream format and a producer, and then wraps the rest of the stream in gzip
 * decompression. Each readEvent reads a header bitmask, then the event type, timestamp, actual
 * timestamp, ordinal and a length-prefixed payload. It hands them to the sink and stores the type,
 * timestamp and ordinal for decoding the next event. Every payload is read into one shared buffer.
 */
package com.torronix.scan.server.eventstream;

import com.esotericsoftware.kryo.KryoException;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.enterprise.util.number.IntUtils;
import com.torronix.scan.agent.serialization.scan.event.EventDataHolder;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.kryo.BitPacker;
import com.torronix.scan.server.compatibility.BuildToolVersionedEventTypes;
import com.torronix.scan.server.serialization.Format;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.function.IntConsumer;
import java.util.zip.GZIPInputStream;

public final class KryoScanEventReader extends AbstractEventStreamReader {

    private final ScanInput input;

    /**
     * Reused for every payload; its length, maxEventSize, is the largest payload accepted.
     */
    private final byte[] buffer;

    /**
     * These three fields hold the previous event's values, starting at zero, because each event
     * encodes its type id, timestamp and ordinal relative to them.
     */
    private short lastEventTypeId;
    private long lastTimestamp;
    private int lastOrdinal;

    public KryoScanEventReader(InputStream in, int maxEventSize, IntConsumer sizeConsumer) {
        super(sizeConsumer);
        try {
            // The header is read from the raw stream before the gzip wrapping because it precedes
            // the compressed data; consume=true leaves the stream positioned just after it.
            validateHeader(in);
            this.input = new ScanInput(new GZIPInputStream(in));
            this.buffer = new byte[maxEventSize];
        } catch (IOException ex) {
            throw new EventStreamReader.EventReadException(ex);
        }
    }

    private static void validateHeader(InputStream in) throws IOException {
        ScanMetadata metadata = ScanHeader.readHeader(in, true);
        Preconditions2.checkEquals(metadata.eventStreamFormat, Format.V2);
        Preconditions2.checkArgument(metadata.scanProducer.isPresent(), () -> "No scan producer info in scan header");
    }

    @Override
    protected void readEvent(EventStreamReader.EventSink eventSink) throws EventStreamReader.EventReadException {
        try {
            // the order of these reads matters
            short header = readHeaderTypeId();
            // Each bit says whether a field is present in the stream or taken from the previous
            // event; the reads below must follow this same field order.
            boolean isVersionedEventIdDifferent = BitPacker.isBitClear(header, 0);
            boolean isTimestampDifferent = BitPacker.isBitClear(header, 1);
            boolean isActualTimestampPresent = BitPacker.isBitClear(header, 2);
            boolean isOrdinalNonSequential = BitPacker.isBitClear(header, 3);

            EventDataHolder versionedEventType = readVersionedEventType(isVersionedEventIdDifferent);
            // A delta from the previous timestamp: a previous 1000 and a delta of 5 give 1005.
            long timestamp = isTimestampDifferent ? lastTimestamp + readLongField("timestamp") : lastTimestamp;
            // Measured from this event's timestamp, not from the previous actual timestamp, so
            // 1005 plus 3 gives 1008; Long.MIN_VALUE marks it as absent.
            long actualTimestamp = isActualTimestampPresent ? timestamp + readLongField("actualTimestamp") : Long.MIN_VALUE;
            // Either the previous ordinal plus a signed delta (previous 7 with delta -2 gives 5)
            // or simply the next ordinal (7 becomes 8).
            int ordinal = isOrdinalNonSequential ? IntUtils.toNonNegativeInt((long) (lastOrdinal + readIntField("ordinal"))) : lastOrdinal + 1;

            ByteBuffer payload = readPayload("dataLength", "data", versionedEventType);

            EventMetadata metadata = new EventMetadata(timestamp, actualTimestamp, ordinal, versionedEventType, payload.remaining());

            // The previous-event state is updated only after the sink returns, so a failed read or
            // a failing sink leaves it at the last completed event.
            eventSink.onEvent(metadata, payload, versionedEventType);
            lastEventTypeId = versionedEventType.getId();
            lastTimestamp = timestamp;
            lastOrdinal = ordinal;
        } catch (IOException | IllegalStateException ex) {
            throw new EventStreamReader.EventReadException(ex);
        }
    }

    @Override
    public boolean isEndOfStream() {
        return input.isExhausted();
    }

    private short readHeaderTypeId() {
        try {
            advanceField();
            return IntUtils.toUnsignedShort(input.readCompactInt(true));
        } catch (RuntimeException ex) {
            throw invalidFieldError("header", ex);
        }
    }

    private int readIntField(String fieldName) {
        try {
            advanceField();
            return input.readCompactInt(false);
        } catch (RuntimeException ex) {
            throw invalidFieldError(fieldName, ex);
        }
    }

    private long readLongField(String fieldName) {
        try {
            advanceField();
            return input.readCompactLong(false);
        } catch (RuntimeException ex) {
            throw invalidFieldError(fieldName, ex);
        }
    }

    private EventDataHolder readVersionedEventType(boolean shouldReadIntId) {
        try {
            // The type id is also a delta: a previous id of 12 and a delta of 3 give 15.
            short vetId = shouldReadIntId
                ? IntUtils.toUnsignedShort(lastEventTypeId + readIntField("versionedEventType"))
                : lastEventTypeId;

            // An id unknown to forId raises IllegalArgumentException, which is reported as a bad
            // versionedEventType field.
            return BuildToolVersionedEventTypes.forId(vetId);
        } catch (IllegalArgumentException ex) {
            throw invalidFieldError("versionedEventType", ex);
        }
    }

    private ByteBuffer readPayload(String lengthFieldName, String dataFieldName, EventDataHolder type) {
        advanceField();

        int dataLength = input.readCompactInt(true);
        // Zero is accepted and gives an empty payload; only negative lengths are rejected.
        if (dataLength < 0) {
            throw invalidFieldError(lengthFieldName, dataLength + " is not positive");
        }
        // The size is recorded before the limit check, so oversized events still reach the metric.
        eventSizeMetric.accept(dataLength);

        if (dataLength > buffer.length) {
            throw oversizedEventError(type, dataLength, buffer.length);
        }
        readBytes(dataFieldName, dataLength, buffer);
        // The view starts at 0 with limit dataLength, so remaining() equals dataLength; the next
        // readEvent overwrites its contents.
        return ByteBuffer.wrap(buffer, 0, dataLength);
    }

    protected void readBytes(String fieldName, int length, byte[] destination) {
        try {
            advanceField();

            if (length > destination.length) {
                throw invalidFieldError(fieldName, "destination array is " + destination.length + " long, read length is " + length);
            }

            int numRead = input.read(destination, 0, length);
            // A short read is treated as corrupt or truncated input and is not retried.
            if (numRead < length) {
                throw invalidFieldError(fieldName, "read " + numRead + " bytes, expecting " + length);
            }
        } catch (KryoException ex) {
            throw invalidFieldError(fieldName, ex);
        }
    }

    @Override
    public void close() {
        input.close();
    }

}
