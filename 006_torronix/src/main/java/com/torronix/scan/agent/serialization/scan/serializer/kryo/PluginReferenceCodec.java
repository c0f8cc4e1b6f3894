package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.deprecation.DeprecatedUsageOwnerRefType_1;
import com.torronix.scan.eventmodel.deprecation.DeprecatedUsageOwnerRef_1_0;

import java.util.List;
import java.util.Map;

/**
 * Encodes a plugin reference embedded in other events.
 */
public class PluginReferenceCodec {

    /**
     * A type with ordinal zero is omitted and read back as PLUGIN, so PLUGIN must stay
     * the constant at ordinal zero. Reading indexes DeprecatedUsageOwnerRefType_1.values(), so reordering constants
     * changes decoded types. An empty id is omitted and decodes as "".
     */
    static void writeEvent(DeprecatedUsageOwnerRef_1_0 ev, ScanOutput o, Map<String, Integer> ss) {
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
    static DeprecatedUsageOwnerRef_1_0 readEvent(ScanInput i, List<String> ss) {
        byte b = ValueReader.readByte(i);
        DeprecatedUsageOwnerRefType_1 type = HeaderBits.isBitClear(b, 0) ? ValueReader.readEnum(DeprecatedUsageOwnerRefType_1.values(), i) : DeprecatedUsageOwnerRefType_1.PLUGIN;
        String id = HeaderBits.isBitClear(b, 1) ? ValueReader.readString(i, ss) : "";
        return new DeprecatedUsageOwnerRef_1_0(type, id);
    }
}
