/*
 * Encodes BzlTargetPatterns as a flag byte followed by an optional list of pattern strings and an
 * optional list of target ids. The writer derives the byte from non-emptiness checks on both lists
 * and writes each present list as a count followed by its elements. readEvent repeats the bit
 * tests and uses readList for whichever lists are present. An absent list reads back as an
 * immutable empty list, so callers that change the result must copy it first.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.commandline.BzlTargetPatterns;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatternEventSerializer
extends BaseEventSerializer {
    public BzlTargetPatterns read(ScanInput input) {
        return PatternEventSerializer.readEvent(input, new ArrayList());
    }

    public void write(BzlTargetPatterns object, ScanOutput output) {
        PatternEventSerializer.writeEvent(object, output, new HashMap());
    }

    public static void writeEvent(BzlTargetPatterns event, ScanOutput output, Map<String, Integer> stringTokens) {
        byte bits = SerializationHelper.writeByte(BitPacker.packBits(SerializationHelper.isNonEmpty(event.patterns), SerializationHelper.isNonEmpty(event.targets)), output);
        if (BitPacker.isBitClear((short)bits, 0)) {
            PatternEventSerializer.writeStrings(event.patterns, output, stringTokens);
        }
        if (BitPacker.isBitClear((short)bits, 1)) {
            PatternEventSerializer.writeIds(event.targets, output);
        }
    }

    /**
     * Strings go through writeString with the shared table in list order, which is the order
     * readString consumes them on the read side.
     */
    private static void writeStrings(List<? extends String> parts, ScanOutput output, Map<String, Integer> stringTokens) {
        SerializationHelper.writeInt(parts.size(), output);
        for (String part : parts) {
            SerializationHelper.writeString(part, output, stringTokens);
        }
    }

    /**
     * For targets [10, 20] this writes int 2, long 10, long 20.
     */
    private static void writeIds(List<? extends Long> targets, ScanOutput output) {
        SerializationHelper.writeInt(targets.size(), output);
        for (Long target : targets) {
            SerializationHelper.writeLong(target.longValue(), output);
        }
    }

    public static BzlTargetPatterns readEvent(ScanInput input, List<String> stringTokens) {
        byte bits = ValueReader.readByte(input);
        // Patterns must be read before targets because they were written first and the stream has
        // no field markers.
        List<String> patterns = BitPacker.isBitClear((short)bits, 0) ? ValueReader.readList(() -> ValueReader.readString(input, stringTokens), input) : Collections.emptyList();
        List<Long> targets = BitPacker.isBitClear((short)bits, 1) ? ValueReader.readList(() -> ValueReader.readLong(input), input) : Collections.emptyList();
        return new BzlTargetPatterns(patterns, targets);
    }

    @Override
    public Object readObject(ScanInput scanInput) {
        return this.read(scanInput);
    }

    @Override
    public void write(Object t, ScanOutput scanOutput) {
        this.write((BzlTargetPatterns)t, scanOutput);
    }
}
