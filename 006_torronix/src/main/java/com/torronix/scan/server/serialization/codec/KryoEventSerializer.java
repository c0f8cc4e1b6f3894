/*
 * Kryo encoding of events, using a BuildToolSerializerRegistry that maps each versioned event type
 * to its serializer. Deserializing wraps a plain stream in a ScanInput after reading a header from
 * it. Serializing to bytes finds the versioned type from the event's class and writes through a
 * ScanOutput that starts on a per-thread 8192-byte scratch array.
 */
package com.torronix.scan.server.serialization.codec;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.scan.agent.serialization.scan.event.EventDataHolder;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.agent.serialization.scan.serializer.kryo.BaseEventSerializer;
import com.torronix.scan.agent.serialization.scan.serializer.kryo.BuildToolSerializerRegistry;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.server.compatibility.BuildToolVersionedEventTypes;

import io.netty.util.concurrent.FastThreadLocal;

import java.io.InputStream;
import java.io.OutputStream;

@Singleton
public class KryoEventSerializer implements EventSerializer {
    private static final int BUFFER_SIZE = 8192;
    /**
     * Each thread gets its own array on first use and keeps it for later calls, so one array is
     * never shared by two threads at once.
     */
    private static final FastThreadLocal<byte[]> bufferPool = new FastThreadLocal<byte[]>() {
        @Override
        protected byte[] initialValue() throws Exception {
            return newBuffer();
        }

        protected byte[] newBuffer() {
            return new byte[BUFFER_SIZE];
        }
    };

    private final BuildToolSerializerRegistry kryoRegistry;

    @Inject
    public KryoEventSerializer() {
        kryoRegistry = new BuildToolSerializerRegistry();
    }

    @Override
    public <T extends EventData> T deserialize(InputStream dataStream, EventDataHolder eventDataHolder) {
        BaseEventSerializer<T> serializer = kryoRegistry.serializerFor2(eventDataHolder);
        // An input that is already a ScanInput is used as is, and no header is read from it.
        if (dataStream instanceof ScanInput) {
            return serializer.deserialize(dataStream);
        }

        ScanInput in = new ScanInput(dataStream);
        // The header is read from the raw stream before the event body is decoded.
        in.readHeader(dataStream);
        return serializer.deserialize(in);
    }

    @Override
    public <T extends EventData> byte[] serialize(T event) {
        // The versioned type is found from the event's runtime class, since this overload is given
        // no holder.
        EventDataHolder versionedEventType = BuildToolVersionedEventTypes.forEventClass(event.getClass());
        // Output starts on this thread's pooled array instead of a fresh allocation for each call.
        ScanOutput output = new ScanOutput(bufferPool.get(), -1);
        serialize(event, versionedEventType, output);
        return output.toByteArray();
    }

    @Override
    public <T extends EventData> void serialize(T event, EventDataHolder eventDataHolder, OutputStream out) {
        kryoRegistry.<T>serializerFor2(eventDataHolder).serialize(event, out);
    }
}
