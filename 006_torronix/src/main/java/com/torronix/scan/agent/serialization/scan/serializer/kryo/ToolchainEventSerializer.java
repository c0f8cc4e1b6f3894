/*
 * Encodes a BzlConfiguration as a flag byte and then, each only when its bit tests clear, the id,
 * mnemonic, platform name, cpu and make-variable map. The writer builds the byte from five checks
 * in that order, so bits 0 to 4 are used, and readEvent tests the same bits on the byte it reads.
 * Absent strings come back as "", an absent id as 0L and an absent map as an immutable empty map.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.target.BzlConfiguration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolchainEventSerializer
extends BaseEventSerializer {
    public BzlConfiguration read(ScanInput input) {
        return ToolchainEventSerializer.readEvent(input, new ArrayList());
    }

    public void write(BzlConfiguration object, ScanOutput output) {
        ToolchainEventSerializer.writeEvent(object, output, new HashMap());
    }

    public static void writeEvent(BzlConfiguration event, ScanOutput output, Map<String, Integer> stringTokens) {
        // The five checks feed one byte, and its returned value is tested bit by bit below, so a
        // field whose bit is not clear adds nothing to the stream.
        byte bits = SerializationHelper.writeByte(BitPacker.packBits(SerializationHelper.isNonZero(event.id), SerializationHelper.isNonEmpty(event.mnemonic), SerializationHelper.isNonEmpty(event.platformName), SerializationHelper.isNonEmpty(event.cpu), SerializationHelper.isNonEmpty(event.makeVariables)), output);
        if (BitPacker.isBitClear((short)bits, 0)) {
            SerializationHelper.writeLong(event.id, output);
        }
        if (BitPacker.isBitClear((short)bits, 1)) {
            SerializationHelper.writeString(event.mnemonic, output, stringTokens);
        }
        if (BitPacker.isBitClear((short)bits, 2)) {
            SerializationHelper.writeString(event.platformName, output, stringTokens);
        }
        if (BitPacker.isBitClear((short)bits, 3)) {
            SerializationHelper.writeString(event.cpu, output, stringTokens);
        }
        if (BitPacker.isBitClear((short)bits, 4)) {
            ToolchainEventSerializer.writeStringMap(event.makeVariables, output, stringTokens);
        }
    }

    /**
     * Writes the entry count, then each key followed by its value, both through writeString with
     * the shared table. Keys come from toSortedSet, so the pair order follows that set rather than
     * the map's own iteration order. A map with two entries writes int 2, then key, value, key,
     * value.
     */
    private static void writeStringMap(Map<? extends String, ? extends String> value, ScanOutput output, Map<String, Integer> stringTokens) {
        SerializationHelper.writeInt(value.size(), output);
        for (String k : SerializationHelper.toSortedSet(value.keySet())) {
            SerializationHelper.writeString(k, output, stringTokens);
            SerializationHelper.writeString(value.get(k), output, stringTokens);
        }
    }

    public static BzlConfiguration readEvent(ScanInput input, List<String> stringTokens) {
        byte bits = ValueReader.readByte(input);
        long id = BitPacker.isBitClear((short)bits, 0) ? ValueReader.readLong(input) : 0L;
        String mnemonic = BitPacker.isBitClear((short)bits, 1) ? ValueReader.readString(input, stringTokens) : "";
        String platformName = BitPacker.isBitClear((short)bits, 2) ? ValueReader.readString(input, stringTokens) : "";
        String cpu = BitPacker.isBitClear((short)bits, 3) ? ValueReader.readString(input, stringTokens) : "";
        // readMap gets the key reader first and the value reader second, matching the
        // key-then-value order that writeStringMap writes.
        Map<String, String> makeVariables = BitPacker.isBitClear((short)bits, 4) ? ValueReader.readMap(() -> ValueReader.readString(input, stringTokens), () -> ValueReader.readString(input, stringTokens), input) : Collections.emptyMap();
        return new BzlConfiguration(id, mnemonic, platformName, cpu, makeVariables);
    }

    @Override
    public Object readObject(ScanInput scanInput) {
        return this.read(scanInput);
    }

    @Override
    public void write(Object t, ScanOutput scanOutput) {
        this.write((BzlConfiguration)t, scanOutput);
    }
}
