/*
 * Converts single events between EventData objects and bytes in one encoding. Implementations
 * supply the stream-based deserialize and both serialize forms; the byte-array and ByteBuffer
 * overloads wrap their input as a stream.
 */
package com.torronix.scan.server.serialization.codec;

import com.esotericsoftware.kryo.io.ByteBufferInputStream;
import com.torronix.scan.agent.serialization.scan.event.EventDataHolder;
import com.torronix.scan.eventmodel.EventData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public interface EventSerializer {
    <T extends EventData> T deserialize(InputStream dataStream, EventDataHolder eventDataHolder);

    default <T extends EventData> T deserialize(byte[] data, EventDataHolder eventDataHolder) {
        return deserialize(new ByteArrayInputStream(data), eventDataHolder);
    }

    default <T extends EventData> T deserialize(ByteBuffer buffer, EventDataHolder eventDataHolder) {
        // Reading through Kryo's ByteBufferInputStream starts at the buffer's current position and
        // advances it.
        return deserialize(new ByteBufferInputStream(buffer), eventDataHolder);
    }

    <T extends EventData> byte[] serialize(T event);

    <T extends EventData> void serialize(T event, EventDataHolder eventDataHolder, OutputStream out);
}
