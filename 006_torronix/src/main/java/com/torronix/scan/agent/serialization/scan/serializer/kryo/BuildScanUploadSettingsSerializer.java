/*
 * Writes and reads a BuildScanUploadSettings event as a single byte whose bit 0 is the
 * uploadInBackground value, with nothing else in the stream. The typed methods hand a fresh string
 * table to the static methods, and the untyped overrides cast or delegate.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.BuildScanUploadSettings;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializer implementation for a {@link com.torronix.scan.buildevent.BuildScanUploadSettings} event.
 */
public class BuildScanUploadSettingsSerializer extends BaseEventSerializer {

    public BuildScanUploadSettings readTyped(ScanInput input) {
        return readFields(input, new ArrayList<String>());
    }

    public void write(BuildScanUploadSettings value, ScanOutput output) {
        writeFields(value, output, new HashMap<String, Integer>());
    }

    public static void writeFields(BuildScanUploadSettings event, ScanOutput output, Map<String, Integer> visitedStrings) {
        byte bitmap = BitPacker.packBits(
            ValueWriter.isTrue(event.uploadInBackground)
        );
        // The result of writeByte is not kept here because no field payload follows whose presence
        // would need testing.
        ValueWriter.writeByte(bitmap, output);

    }

    public static BuildScanUploadSettings readFields(ScanInput input, List<String> visitedStrings) {
        short bitmap = ValueReader.readByte(input);

        // uploadInBackground is taken from bit 0 of the byte, and no further input is consumed.
        boolean uploadInBackground = BitPacker.isBitClear(bitmap, 0);

        return new BuildScanUploadSettings(uploadInBackground);
    }

    @Override
    public void write(Object value, ScanOutput output) {
        write((BuildScanUploadSettings) value, output);
    }

    @Override
    public Object read(ScanInput input) {
        return readTyped(input);
    }

}
