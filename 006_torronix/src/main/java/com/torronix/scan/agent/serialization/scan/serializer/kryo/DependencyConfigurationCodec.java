/*
 * Encodes the start of a configuration resolution behind a header byte of seven flags. Five flags
 * mark which value fields follow: id, buildPath, projectPath, configurationName and description.
 * The other two, visible and transitive, are carried by their header bit alone. Strings pass
 * through the ss table given to the static methods.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ConfigurationResolutionStarted_1_1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Codec for ConfigurationResolutionStarted_1_1. One header byte comes first, then only the fields whose
 * bit is clear, in bit order. Reader and writer must test the same bits in the same order, or
 * every later field shifts.
 */
public class DependencyConfigurationCodec extends BaseEventSerializer {

    public ConfigurationResolutionStarted_1_1 readEvent(ScanInput i) {
        return readEvent(i, new ArrayList<>());
    }

    public void writeEvent(ConfigurationResolutionStarted_1_1 v, ScanOutput o) {
        writeEvent(v, o, new HashMap<>());
    }

    /**
     * Null and empty are treated differently per field: configurationName is dropped when empty,
     * the other strings only when null, so an empty buildPath is still written.
     */
    public static void writeEvent(ConfigurationResolutionStarted_1_1 ev, ScanOutput o, Map<String, Integer> ss) {
        // header bits record which fields follow; the boolean fields live in the header only
        byte b = ValueWriter.writeByte(HeaderBits.packBits(ValueWriter.isNonZero(ev.id), ValueWriter.isNotNull(ev.buildPath), ValueWriter.isNotNull(ev.projectPath), ValueWriter.isNonEmpty(ev.configurationName), ValueWriter.isNotNull(ev.description), ValueWriter.isTrue(ev.visible), ValueWriter.isTrue(ev.transitive)), o);
        // Example: id 0, buildPath "", configurationName "", description and projectPath null,
        // both booleans false, gives a header with only bit 1 clear, followed by the empty
        // buildPath string and nothing else.
        if(HeaderBits.isBitClear(b, 0)) {
            ValueWriter.writeLong(ev.id, o);
        }
        if(HeaderBits.isBitClear(b, 1)) {
            ValueWriter.writeString(ev.buildPath, o, ss);
        }
        if(HeaderBits.isBitClear(b, 2)) {
            ValueWriter.writeString(ev.projectPath, o, ss);
        }
        if(HeaderBits.isBitClear(b, 3)) {
            ValueWriter.writeString(ev.configurationName, o, ss);
        }
        if(HeaderBits.isBitClear(b, 4)) {
            ValueWriter.writeString(ev.description, o, ss);
        }
    }

    public static ConfigurationResolutionStarted_1_1 readEvent(ScanInput i, List<String> ss) {
        byte b = ValueReader.readByte(i);
        long id = HeaderBits.isBitClear(b, 0) ? ValueReader.readLong(i) : 0L;
        String buildPath = HeaderBits.isBitClear(b, 1) ? ValueReader.readString(i, ss) : null;
        String projectPath = HeaderBits.isBitClear(b, 2) ? ValueReader.readString(i, ss) : null;
        // An omitted configurationName comes back as the empty string, not null, matching the
        // isNonEmpty test that dropped it.
        String configurationName = HeaderBits.isBitClear(b, 3) ? ValueReader.readString(i, ss) : "";
        String description = HeaderBits.isBitClear(b, 4) ? ValueReader.readString(i, ss) : null;
        // A clear bit 5 or 6 means the flag was true when written, so these two reads consume no
        // stream bytes.
        boolean visible = HeaderBits.isBitClear(b, 5);
        boolean transitive = HeaderBits.isBitClear(b, 6);
        return new ConfigurationResolutionStarted_1_1(id, buildPath, projectPath, configurationName, description, visible, transitive);
    }

    @Override
    public void write(Object v, ScanOutput o) {
        writeEvent((ConfigurationResolutionStarted_1_1) v, o);
    }

    @Override
    public Object read(ScanInput i) {
        return readEvent(i);
    }
}
