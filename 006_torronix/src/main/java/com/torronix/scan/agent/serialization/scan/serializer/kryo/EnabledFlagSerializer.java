/*
 * Encodes MvnGoalInputsFileFingerprintSetting's single enabled flag inside a header byte, with no
 * payload after it. write casts and hands off to writeEvent, which makes a fresh visitedStrings
 * map that the flag never uses. read goes through readEvent to readFields in the same way.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.buildevent.MvnGoalInputsFileFingerprintSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MvnGoalInputsFileFingerprintSetting encodes to exactly one byte, so its reader must consume exactly one byte.
 */
public class EnabledFlagSerializer extends BaseEventSerializer {


    public MvnGoalInputsFileFingerprintSetting readEvent(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin) {
        List<String> visitedStrings = new ArrayList<>();

        return readFields(kin, visitedStrings);
    }

    @Override
    public void write(Object value, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout) {
        // The cast throws ClassCastException for any other type, before any byte is written.
        MvnGoalInputsFileFingerprintSetting obj = (MvnGoalInputsFileFingerprintSetting) value;

        writeEvent(obj, kout);
    }

    public void writeEvent(MvnGoalInputsFileFingerprintSetting obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout) {
        // this is just a temporary container for strings
        Map<String, Integer> visitedStrings = new HashMap<>();

        writeFields(obj, kout, visitedStrings);
    }

    public static MvnGoalInputsFileFingerprintSetting readFields(com.torronix.scan.agent.serialization.scan.serializer.ScanInput kin, List<String> visitedStrings) {
        // The whole record is this one byte; nothing after it belongs to this event.
        byte header = ValueReader.readByte(kin);

        // The reader maps a clear bit 0 to true, so this must agree with how packBits encodes the
        // isTrue result on the write side; changing either side alone inverts every stored flag.
        boolean enabled = BitPacker.isBitClear((short) header, 0) ? true : false;

        return new MvnGoalInputsFileFingerprintSetting(
                enabled
        );
    }

    public static void writeFields(MvnGoalInputsFileFingerprintSetting obj, com.torronix.scan.agent.serialization.scan.serializer.ScanOutput kout, Map<String, Integer> visitedStrings) {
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
