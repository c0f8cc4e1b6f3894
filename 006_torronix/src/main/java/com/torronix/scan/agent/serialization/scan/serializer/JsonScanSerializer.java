/*
 * Writes each scan event as one length-prefixed record into a gzip stream, through a Kryo Output
 * buffer. write renders the payload to JSON in memory, then emits type name, version, start and
 * optional end time, sequence number and the JSON bytes; close flushes the buffer and ends the
 * gzip stream. Records name their type by name and version; the descriptor's numeric id is not
 * written.
 */
package com.torronix.scan.agent.serialization.scan.serializer;

import com.esotericsoftware.kryo.io.Output;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.agent.serialization.json.JsonEventWriter;
import com.torronix.scan.agent.serialization.scan.event.EventDescriptor;
import com.torronix.scan.agent.serialization.scan.event.ScanEvent;
import com.torronix.scan.eventmodel.EventData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * Writes the V1 scan format: a gzip stream of events, each with its type name and version, times,
 * ordinal and the event data as JSON. V1 has no header of its own beyond the gzip signature.
 */
public final class JsonScanSerializer implements EventSerializer {

    /**
     * One JSON factory and one event writer serve every instance and every event; only the Output
     * is per stream.
     */
    private static final JsonFactory JSON = new JsonFactory();
    private static final JsonEventWriter EVENT_WRITER = new JsonEventWriter();

    private final Output out;

    public JsonScanSerializer(BuildAgentToolVersion toolVersion, OutputStream out) {
        try {
            // GZIPOutputStream writes its header on construction, which is where the IOException
            // can arise; Kryo's 8192-byte buffer sits in front of it.
            this.out = new Output(new GZIPOutputStream(out), 8192);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void write(ScanEvent<? extends EventData> event) {
        try {
            EventDescriptor<?> descriptor = event.type.getDescriptor();
            byte[] type = descriptor.name.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream json = new ByteArrayOutputStream();
            // The generator is closed before toByteArray so all of its output has reached the byte
            // array.
            try (JsonGenerator generator = JSON.createGenerator(json)) {
                EVENT_WRITER.write(event.data, generator);
            }
            byte[] data = json.toByteArray();
            // The name is UTF-8 with its byte length in front as a positive varint: TASK_FINISHED
            // is 13 bytes, so one length byte of 13 precedes it.
            out.writeVarInt(type.length, true);
            out.writeBytes(type);
            out.writeShort(descriptor.majorVersion);
            out.writeShort(descriptor.minorVersion);
            out.writeVarLong(event.timestamp, true);
            // The flag tells a reader whether one more varlong, the end time, follows.
            out.writeBoolean(event.endTimestamp != null);
            if (event.endTimestamp != null) {
                out.writeVarLong(event.endTimestamp, true);
            }
            out.writeVarInt(event.sequenceNumber, true);
            // The JSON was buffered so its length can go before it, letting a reader skip or bound
            // the payload.
            out.writeVarInt(data.length, true);
            out.writeBytes(data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void close() {
        // Kryo's close flushes the buffer and closes the gzip stream, which writes the gzip
        // trailer; without it the stream ends cut short.
        out.close();
    }
}
