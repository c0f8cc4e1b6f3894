package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.events.plugin.PluginReference;
import com.torronix.scan.model.events.plugin.PluginType;

import java.util.List;
import java.util.Map;

/**
 * Encodes a plugin reference embedded in other events.
 */
public class PluginReferenceCodec {

    /**
     * A type with ordinal zero is omitted and read back as PluginType.PLUGIN, so PLUGIN must stay
     * the constant at ordinal zero. Reading indexes PluginType.values(), so reordering constants
     * changes decoded types. An empty id is omitted and decodes as "".
     */
    static void writeEvent(PluginReference ev, ScanOutput o, Map<String, Integer> ss) {
        byte b = ValueWriter.writeByte(HeaderBits.packBits(ValueWriter.isNonZeroOrdinal(ev.type), ValueWriter.isNonEmpty(ev.id)), o);
        if(HeaderBits.isBitClear(b, 0)) {
            ValueWriter.writeEnum(ev.type, o);
        }
        if(HeaderBits.isBitClear(b, 1)) {
            ValueWriter.writeString(ev.id, o, ss);
        }
    }

    /**
     * Uses the caller's string table, so the reference's strings share indexes with the enclosing
     * event.
     */
    static PluginReference readEvent(ScanInput i, List<String> ss) {
        byte b = ValueReader.readByte(i);
        PluginType type = HeaderBits.isBitClear(b, 0) ? ValueReader.readEnum(PluginType.values(), i) : PluginType.PLUGIN;
        String id = HeaderBits.isBitClear(b, 1) ? ValueReader.readString(i, ss) : "";
        return new PluginReference(type, id);
    }
}
