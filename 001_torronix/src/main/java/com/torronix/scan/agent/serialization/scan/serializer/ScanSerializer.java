package com.torronix.scan.agent.serialization.scan.serializer;

import com.torronix.enterprise.util.Preconditions2;
import com.torronix.enterprise.util.io.compression.CompressingOutputStream;
import com.torronix.enterprise.util.math.NumberCasts;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.agent.serialization.scan.event.ScanEvent;
import com.torronix.scan.agent.serialization.scan.event.EventDataHolder;
import com.torronix.scan.agent.serialization.scan.serializer.kryo.BitFlags;
import com.torronix.scan.agent.serialization.scan.serializer.kryo.BuildToolSerializerRegistry;
import com.torronix.scan.eventmodel.EventData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes a header, then one frame per event: a flag varint, the optional deltas from the previous
 * event, then the length-prefixed event data. Delta state is per instance, so one instance must
 * write a whole stream in event order.
 */
public final class ScanSerializer implements EventSerializer {

    public static final SerializerFactory factory = ScanSerializer::new;

    /**
     * The stream for events (data frames)
     */
    private final EventOutput out;

    /**
     * This is used to pre-encode each event so its length can be written before its data.
     * This is reset after every event.
     */
    private final EventOutput buffer = new EventOutput(8192, -1);

    /**
     * Provides the serializer for each event type.
     */
    private final BuildToolSerializerRegistry kryo = new BuildToolSerializerRegistry();

    /**
     * The event timestamp of the last event to be serialized. Used for delta encoding.
     */
    private long lastTimestamp;

    /**
     * The type ID of the last serialized event. Used for delta encoding.
     */
    private short lastEventTypeId;

    /**
     * The sequence number of the last serialized event. Used for delta encoding.
     */
    private int lastSequence;

    public ScanSerializer(BuildAgentToolVersion toolVersion, OutputStream out) {
        this(toolVersion, out, true, true);
    }

    /**
     * Delta state always starts at zero, so the first event's type id, timestamp and sequence are
     * written relative to 0. When isBrandNewFile is false no header is written. IOException is
     * rethrown as IllegalStateException.
     */
    public ScanSerializer(BuildAgentToolVersion toolVersion, OutputStream out, boolean compress, boolean isBrandNewFile) {
        try {
            if (isBrandNewFile) {
                // The header goes to the raw stream before any compressing wrapper, so it is never
                // compressed.
                writeHeader(toolVersion, out);
            }
            this.out = new EventOutput(compress ? new CompressingOutputStream(out) : out, 8192);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes a magic number, the scan format version and then the length-prefixed metadata about the tool versions.
     */
    public static void writeHeader(BuildAgentToolVersion toolVersion, OutputStream out) throws IOException {
        // A stream that already implements DataOutput is written to directly; otherwise it is
        // wrapped. DataOutputStream does not buffer, so nothing needs flushing here.
        DataOutput dout = DataOutput.class.isAssignableFrom(out.getClass()) ? (DataOutput) out : new DataOutputStream(out);

        // Magic number identifying a scan file.
        final short magicNumber = 10437;
        dout.writeShort(magicNumber);

        // Scan format version.
        final short scanFormatVersion = 2;
        dout.writeShort(scanFormatVersion);

        byte[] bytes = encodeHeader(toolVersion);
        // The length is written as a signed short, so the content must stay at or below 32766
        // bytes.
        Preconditions2.checkState(bytes.length < Short.MAX_VALUE, () -> "Unexpectedly large scan header content of length " + bytes.length);
        dout.writeShort((short) bytes.length);
        dout.write(bytes);
    }


    private static byte[] encodeHeader(BuildAgentToolVersion toolVersion) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(out);
        // Each writeUTF adds a two-byte length before the string bytes. A string longer than 65535
        // encoded bytes makes it throw.
        dout.writeUTF(toolVersion.toolType.name());
        dout.writeUTF(toolVersion.toolVersion.asString());
        dout.writeUTF(toolVersion.agentVersion.asString());
        return out.toByteArray();
    }


    @Override
    public void write(ScanEvent<? extends EventData> event) {
        writeEvent(event, out);
    }

    public void writeEvent(ScanEvent<? extends EventData> event, EventOutput out) {
        // Stored as a delta from the previous type id. It is zero when the same type repeats, so
        // its flag stays clear and the field is left out.
        short eventTypeId = NumberCasts.toShort(event.type.getId() - lastEventTypeId);
        boolean hasEventTypeId = eventTypeId != 0;
        long timestampDifference = event.timestamp - lastTimestamp;
        boolean hasTimestampDifference = timestampDifference != 0;
        // A missing end timestamp and an end equal to the start both give 0, and the reader cannot
        // tell them apart.
        long duration = event.endTimestamp == null ? 0 : event.endTimestamp - event.timestamp;
        boolean hasDuration = duration != 0;
        // Sequence numbers are expected to rise by 1, so only other steps are written. For
        // example, previous 5 and current 6 give 1, which is omitted; current 8 gives 3, which is
        // written.
        int sequenceDifference = NumberCasts.toInt((long) (event.sequenceNumber - lastSequence));
        boolean hasSequenceDifference = sequenceDifference != 1;

        // The first argument is bit 0. The optional fields below must follow in this same bit
        // order.
        out.writeVarInt(BitFlags.of(
            hasEventTypeId,
            hasTimestampDifference,
            hasDuration,
            hasSequenceDifference
        ), true);
        if (hasEventTypeId) {
            out.writeVarInt(eventTypeId, false);
        }
        if (hasTimestampDifference) {
            out.writeVarLong(timestampDifference, false);
        }
        if (hasDuration) {
            out.writeVarLong(duration, false);
        }
        if (hasSequenceDifference) {
            out.writeVarInt(sequenceDifference, false);
        }

        writeEventData(event.type, event.data, out);

        // This state is updated last, so the next event's deltas are relative to this one.
        lastEventTypeId = event.type.getId();
        lastTimestamp = event.timestamp;
        lastSequence = event.sequenceNumber;
    }

    /**
     * The single buffer is shared and reset after every event, so calls on one instance must not
     * overlap.
     */
    public void writeEventData(EventDataHolder type, EventData eventData, EventOutput out) {
        // Pre-serialize the event into the buffer so its length is known before writing it.
        kryo.serializerFor(type).serialize(eventData, buffer);
        out.flush();

        // Write out the length of the data and then the data.
        out.writeVarInt(buffer.position(), true);
        out.writeBytes(buffer.getBuffer(), 0, buffer.position());

        // Reset the buffer.
        buffer.reset();
    }

    @Override
    public void close() {
        out.close();
    }

}
