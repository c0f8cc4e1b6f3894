/*
 * Encodes a MavenUserCaptureSettings as one header byte holding its three boolean settings, and
 * decodes it back from that byte. read and write each start a fresh string table, though no string
 * is ever written for this type.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenUserCaptureSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuildOptionsSerializer3 extends BaseEventSerializer<MavenUserCaptureSettings> {

    @Override
    public MavenUserCaptureSettings read(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    @Override
    public void write(MavenUserCaptureSettings value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * Bit 0 carries goalInputFiles, bit 1 buildLogging and bit 2 testLogging, each passed through
     * isTrue before packing. visitedStrings is accepted only to match the signature the other
     * event codecs share.
     */
    public static void writeFields(MavenUserCaptureSettings event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The flags themselves are the payload; nothing follows the header byte.
        SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isTrue(event.goalInputFiles),
            SerializationHelper.isTrue(event.buildLogging),
            SerializationHelper.isTrue(event.testLogging)
        ), out);
    }

    /**
     * Each setting comes from its own bit through the same isBitClear test the other codecs use
     * for field presence, and no bytes after the header are consumed.
     */
    public static MavenUserCaptureSettings readFields(ScanInput in, List<String> visitedStrings) {
        byte header = ValueReader.readByte(in);
        boolean goalInputFiles = BitPacker.isBitClear((short) header, 0);
        boolean buildLogging = BitPacker.isBitClear((short) header, 1);
        boolean testLogging = BitPacker.isBitClear((short) header, 2);
        return new MavenUserCaptureSettings(goalInputFiles, buildLogging, testLogging);
    }
}
