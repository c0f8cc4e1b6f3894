/*
 * Encodes a BzlBuildStarted event as one flag byte followed by whichever of the command and the
 * workspace directory the flags say to write. The writer builds the byte from non-emptiness checks
 * on both strings, then writes each field only when isBitClear reports its bit clear; the reader
 * tests the same bits on the byte it reads back. Fields carry no tags, so both sides must keep the
 * order command, then workspace directory.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.buildevent.BzlBuildStarted;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandEventSerializer
extends BaseEventSerializer {
    public BzlBuildStarted read(ScanInput input) {
        return CommandEventSerializer.readEvent(input, new ArrayList());
    }

    public void write(BzlBuildStarted object, ScanOutput output) {
        CommandEventSerializer.writeEvent(object, output, new HashMap());
    }

    public static void writeEvent(BzlBuildStarted event, ScanOutput output, Map<String, Integer> stringTokens) {
        // writeByte returns the byte it wrote, so the tests below use exactly the value the reader
        // will see.
        byte bits = SerializationHelper.writeByte(BitPacker.packBits(SerializationHelper.isNonEmpty(event.command), SerializationHelper.isNonEmpty(event.workspaceDirectory)), output);
        if (BitPacker.isBitClear((short)bits, 0)) {
            SerializationHelper.writeString(event.command, output, stringTokens);
        }
        if (BitPacker.isBitClear((short)bits, 1)) {
            SerializationHelper.writeString(event.workspaceDirectory, output, stringTokens);
        }
    }

    public static BzlBuildStarted readEvent(ScanInput input, List<String> stringTokens) {
        byte bits = ValueReader.readByte(input);
        // A skipped field comes back as the empty string. Bit 1 is tested on the same byte, so the
        // second readString runs only when the writer wrote that field.
        String command = BitPacker.isBitClear((short)bits, 0) ? ValueReader.readString(input, stringTokens) : "";
        String workspaceDirectory = BitPacker.isBitClear((short)bits, 1) ? ValueReader.readString(input, stringTokens) : "";
        return new BzlBuildStarted(command, workspaceDirectory);
    }

    @Override
    public Object readObject(ScanInput scanInput) {
        return this.read(scanInput);
    }

    @Override
    public void write(Object t, ScanOutput scanOutput) {
        this.write((BzlBuildStarted)t, scanOutput);
    }
}
