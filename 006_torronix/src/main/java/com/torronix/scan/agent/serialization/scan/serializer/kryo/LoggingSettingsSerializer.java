/*
 * Encodes LoggingSettings as a single byte: its three boolean settings are packed into the header
 * and nothing follows it. readSettings and writeSettings start a fresh string table for each call.
 * write and read adapt them to the BaseEventSerializer contract by casting the value.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.event.LoggingSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoggingSettingsSerializer extends BaseEventSerializer {

    public LoggingSettings readSettings(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    public void writeSettings(LoggingSettings value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * No setting has a payload, so every value takes exactly one byte and no entry is added to
     * visitedStrings.
     */
    public static void writeFields(LoggingSettings event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // All settings are flags, so the header byte carries the whole value.
        SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isTrue(event.taskInputFiles),
            SerializationHelper.isTrue(event.buildLogging),
            SerializationHelper.isTrue(event.testLogging)
        ), out);
    }

    public static LoggingSettings readFields(ScanInput in, List<String> visitedStrings) {
        byte header = DeserializationHelper.readByte(in);

        // Bits 0, 1 and 2 pair with the first, second and third packBits arguments above; keep
        // both lists in step when adding a flag.
        boolean taskInputFiles = BitPacker.isBitClear((short) header, 0);
        boolean buildLogging = BitPacker.isBitClear((short) header, 1);
        boolean testLogging = BitPacker.isBitClear((short) header, 2);

        return new LoggingSettings(taskInputFiles, buildLogging, testLogging);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        writeSettings((LoggingSettings) value, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readSettings(kin);
    }
}
