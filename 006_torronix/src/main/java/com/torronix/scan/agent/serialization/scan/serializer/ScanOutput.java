package com.torronix.scan.agent.serialization.scan.serializer;

import com.esotericsoftware.kryo.io.Output;

import java.io.OutputStream;

/**
 * Kryo output for scan streams and event payloads. Optimized ints and longs are Kryo varints.
 */
public class ScanOutput extends Output {

    public ScanOutput(int bufferSize, int maxBufferSize) {
        super(bufferSize, maxBufferSize);
    }

    public ScanOutput(byte[] buffer, int maxBufferSize) {
        super(buffer, maxBufferSize);
    }

    public ScanOutput(OutputStream out, int bufferSize) {
        super(out, bufferSize);
    }

    public void writeIntOptimized(int value, boolean optimizePositive) {
        writeVarInt(value, optimizePositive);
    }

    public void writeLongOptimized(long value, boolean optimizePositive) {
        writeVarLong(value, optimizePositive);
    }

    public byte[] toByteArray() {
        return toBytes();
    }

    public void writeShortValue(short value) {
        writeShort(value);
    }

    /**
     * The index of a value's type in a codec's list of supported types, as a positive varint.
     */
    public void writeTypeIndex(int index) {
        writeVarInt(index, true);
    }
}
