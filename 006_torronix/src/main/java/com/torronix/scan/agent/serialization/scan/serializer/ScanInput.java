package com.torronix.scan.agent.serialization.scan.serializer;

import com.esotericsoftware.kryo.io.Input;

import java.io.InputStream;

/**
 * Kryo input for scan streams and event payloads. Compact ints and longs are Kryo varints.
 */
public class ScanInput extends Input {

    public ScanInput(InputStream in) {
        super(in);
    }

    /**
     * Payloads carry no header of their own: this binds the input to the start of the stream.
     */
    public void readHeader(InputStream in) {
        setInputStream(in);
    }

    public int readCompactInt(boolean optimizePositive) {
        return readVarInt(optimizePositive);
    }

    public long readCompactLong(boolean optimizePositive) {
        return readVarLong(optimizePositive);
    }

    public boolean isExhausted() {
        return end();
    }

    public int readTypeIndex() {
        return readVarInt(true);
    }
}
