/*
 * Base of the per-event payload codecs. Each method in a pair forwards to its partner, so a
 * subclass must override at least one of read and readObject and one of write(T) and writeObject,
 * or the calls recurse without end. The stream entry points wrap raw streams in ScanInput or
 * ScanOutput and all end in the same write and read.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventDataSerializer;
import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads and writes the payload of one event type. Subclasses override read or readObject, and
 * write(T) or writeObject; each form delegates to the other.
 */
public abstract class BaseEventSerializer<T> implements EventDataSerializer<T> {

    @SuppressWarnings("unchecked")
    public T read(ScanInput in) {
        // Unchecked cast: a subclass that overrides only readObject must return a T here, or the
        // failure surfaces at the caller.
        return (T) readObject(in);
    }

    public Object readObject(ScanInput in) {
        return read(in);
    }

    public void write(T value, ScanOutput out) {
        writeObject(value, out);
    }

    @SuppressWarnings("unchecked")
    public void writeObject(Object value, ScanOutput out) {
        write((T) value, out);
    }

    public T deserialize(InputStream in) {
        // A ScanInput is used as it is, so its buffered position carries on; any other stream gets
        // a fresh ScanInput.
        return read(in instanceof ScanInput ? (ScanInput) in : new ScanInput(in));
    }

    public void serialize(T value, OutputStream out) {
        if (out instanceof ScanOutput) {
            write(value, (ScanOutput) out);
        } else {
            // A temporary 8192-byte ScanOutput buffers the payload; the flush pushes it to the
            // wrapped stream, which stays open.
            ScanOutput output = new ScanOutput(out, 8192);
            write(value, output);
            output.flush();
        }
    }

    @Override
    public void serialize(T value, EventOutput out) {
        // EventOutput extends ScanOutput, so this goes straight to write with no extra buffer.
        write(value, out);
    }
}
