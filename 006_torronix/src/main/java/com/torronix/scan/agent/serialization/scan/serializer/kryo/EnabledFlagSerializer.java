package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.model.events.EnabledFlagEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * EnabledFlagEvent encodes to exactly one byte, so its reader must consume exactly one byte.
 */
public class EnabledFlagSerializer extends BaseEventSerializer {


    public EnabledFlagEvent readEvent(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin) {
        List<String> visitedStrings = new ArrayList<>();

        return readFields(kin, visitedStrings);
    }

    @Override
    public void write(Object value, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout) {
        EnabledFlagEvent obj = (EnabledFlagEvent) value;

        writeEvent(obj, kout);
    }

    public void writeEvent(EnabledFlagEvent obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout) {
        // this is just a temporary container for strings
        Map<String, Integer> visitedStrings = new HashMap<>();

        writeFields(obj, kout, visitedStrings);
    }

    public static EnabledFlagEvent readFields(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin, List<String> visitedStrings) {
        byte header = ValueReader.readByte(kin);

        // A clear bit 0 reads back as enabled and a set bit as disabled. This must stay the
        // inverse of how packBits records isTrue(obj.enabled).
        boolean enabled = BitPacker.isBitClear((short) header, 0) ? true : false;

        return new EnabledFlagEvent(
                enabled
        );
    }

    public static void writeFields(EnabledFlagEvent obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout, Map<String, Integer> visitedStrings) {
        // the flag is carried by the header alone
        SerializationHelper.writeByte(BitPacker.packBits(
                SerializationHelper.isTrue(obj.enabled)
        ), kout);
    }

    @Override
    public Object read(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin) {
        return readEvent(kin);
    }
}
