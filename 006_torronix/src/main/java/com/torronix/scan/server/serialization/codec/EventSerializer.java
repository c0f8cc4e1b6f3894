package com.torronix.scan.server.serialization.codec;

import com.esotericsoftware.kryo.io.ByteBufferInputStream;
import com.torronix.scan.agent.serialization.scan.event.EventDataHolder;
import com.torronix.scan.model.Reportable;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Encodes and decodes one event. The holder tells which event class and version to use.
 */
public interface EventSerializer {
    <T extends Reportable> T deserialize(InputStream dataStream, EventDataHolder eventDataHolder);

    /**
     * The byte array and buffer overloads only wrap their input as a stream and delegate.
     */
    default <T extends Reportable> T deserialize(byte[] data, EventDataHolder eventDataHolder) {
        return deserialize(new ByteArrayInputStream(data), eventDataHolder);
    }

    default <T extends Reportable> T deserialize(ByteBuffer buffer, EventDataHolder eventDataHolder) {
        return deserialize(new ByteBufferInputStream(buffer), eventDataHolder);
    }

    <T extends Reportable> byte[] serialize(T event);

    <T extends Reportable> void serialize(T event, EventDataHolder eventDataHolder, OutputStream out);
}
