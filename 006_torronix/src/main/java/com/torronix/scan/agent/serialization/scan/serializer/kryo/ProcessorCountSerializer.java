/*
 * Writes and reads a MavenHardware as a single int holding numProcessors, with no header byte.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenHardware;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessorCountSerializer extends BaseEventSerializer {

    public MavenHardware readTyped(ScanInput kin) {
        final List<String> empty = new ArrayList<String>();
        return readFields(kin, empty);
    }

    public void writeTyped(MavenHardware value, ScanOutput kout) {
        final Map<String, Integer> empty = new HashMap<String, Integer>();
        writeFields(value, kout, empty);
    }

    public static void writeFields(MavenHardware event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // numProcessors is always written, even when zero, so every record is exactly one int in
        // the writeInt layout.
        SerializationHelper.writeInt(event.numProcessors, out);
    }

    public static MavenHardware readFields(ScanInput in, List<String> visitedStrings) {
        // readInt consumes the one value that writeFields wrote; there are no strings here, so
        // visitedStrings is not consulted.
        final int numProcessors = ValueReader.readInt(in);
        return new MavenHardware(numProcessors);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        // The cast throws ClassCastException for any other type before writing starts.
        final MavenHardware info = (MavenHardware) value;
        writeTyped(info, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readTyped(kin);
    }
}
