/*
 * Encodes a BzlNamedSetOfFiles as a flag byte, then optionally its id, its list of files and its
 * list of nested set ids. The writer builds the byte from checks on the id and both lists and
 * writes each part only when its bit tests clear; readEvent repeats the tests on the byte it
 * reads. Each file goes through FileEntrySerializer, which may in turn call
 * ContentEventSerializer. One string table is passed down that whole chain, so every string in the
 * event is written against it.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.file.BzlFile;
import com.torronix.scan.bzl.file.BzlNamedSetOfFiles;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileSetEventSerializer
extends BaseEventSerializer {
    public BzlNamedSetOfFiles read(ScanInput input) {
        return FileSetEventSerializer.readEvent(input, new ArrayList());
    }

    public void write(BzlNamedSetOfFiles object, ScanOutput output) {
        FileSetEventSerializer.writeEvent(object, output, new HashMap());
    }

    public static void writeEvent(BzlNamedSetOfFiles event, ScanOutput output, Map<String, Integer> stringTokens) {
        byte bits = SerializationHelper.writeByte(BitPacker.packBits(SerializationHelper.isNonZero(event.id), SerializationHelper.isNonEmpty(event.files), SerializationHelper.isNonEmpty(event.fileSets)), output);
        if (BitPacker.isBitClear((short)bits, 0)) {
            SerializationHelper.writeLong(event.id, output);
        }
        if (BitPacker.isBitClear((short)bits, 1)) {
            FileSetEventSerializer.writeFiles(event.files, output, stringTokens);
        }
        if (BitPacker.isBitClear((short)bits, 2)) {
            FileSetEventSerializer.writeFileSets(event.fileSets, output);
        }
    }

    /**
     * Writes the count as an int and then each entry. ValueReader.readList on the read side is
     * given the per-entry reader and must consume this same layout.
     */
    private static void writeFiles(List<? extends BzlFile> files, ScanOutput output, Map<String, Integer> stringTokens) {
        SerializationHelper.writeInt(files.size(), output);
        for (BzlFile file : files) {
            FileEntrySerializer.writeEntry(file, output, stringTokens);
        }
    }

    /**
     * For ids [7, 9] the output is int 2, long 7, long 9.
     */
    private static void writeFileSets(List<? extends Long> fileSets, ScanOutput output) {
        SerializationHelper.writeInt(fileSets.size(), output);
        for (Long fileSet : fileSets) {
            SerializationHelper.writeLong(fileSet.longValue(), output);
        }
    }

    public static BzlNamedSetOfFiles readEvent(ScanInput input, List<String> stringTokens) {
        byte bits = ValueReader.readByte(input);
        long id = BitPacker.isBitClear((short)bits, 0) ? ValueReader.readLong(input) : 0L;
        // The lambda captures input and stringTokens, so each element read advances the same
        // stream and uses the same table as the surrounding fields. A skipped list becomes an
        // immutable empty list.
        List<BzlFile> files = BitPacker.isBitClear((short)bits, 1) ? ValueReader.readList(() -> FileEntrySerializer.readEntry(input, stringTokens), input) : Collections.emptyList();
        List<Long> fileSets = BitPacker.isBitClear((short)bits, 2) ? ValueReader.readList(() -> ValueReader.readLong(input), input) : Collections.emptyList();
        return new BzlNamedSetOfFiles(id, files, fileSets);
    }

    @Override
    public Object readObject(ScanInput scanInput) {
        return this.read(scanInput);
    }

    @Override
    public void write(Object t, ScanOutput scanOutput) {
        this.write((BzlNamedSetOfFiles)t, scanOutput);
    }
}
