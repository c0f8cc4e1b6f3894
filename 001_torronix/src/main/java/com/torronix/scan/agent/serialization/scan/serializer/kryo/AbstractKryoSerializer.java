package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;

/**
 * Base of the sbt event serializers: the agent writes through serialize, the server reads through
 * read, and each subclass reads exactly the form it writes.
 */
public abstract class AbstractKryoSerializer<T> extends BaseEventSerializer<T> {

    @Override
    public abstract void serialize(T value, EventOutput out);

    @Override
    public abstract T read(ScanInput in);

    /**
     * The server's write form: the payload is encoded as the agent encodes it, then copied.
     */
    @Override
    public void write(T value, ScanOutput out) {
        EventOutput buffer = new EventOutput(256, -1);
        serialize(value, buffer);
        out.writeBytes(buffer.getBuffer(), 0, buffer.position());
    }
}
