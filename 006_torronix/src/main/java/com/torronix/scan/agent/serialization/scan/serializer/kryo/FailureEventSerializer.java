/*
 * Encodes FailureDetails as one flag byte and then, in order, the id, the message and the details
 * bytes, each only when its bit tests clear. The writer derives the byte from a non-zero check on
 * the id, a non-empty check on the message and a check on the details array. The reader tests the
 * same bits to decide what to read. Fields left out come back as 0, the empty string or an empty
 * array, so the reader never yields a null details array.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.failure.FailureDetails;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FailureEventSerializer
extends BaseEventSerializer {
    public FailureDetails read(ScanInput input) {
        return FailureEventSerializer.readEvent(input, new ArrayList());
    }

    public void write(FailureDetails object, ScanOutput output) {
        FailureEventSerializer.writeEvent(object, output, new HashMap());
    }

    public static void writeEvent(FailureDetails event, ScanOutput output, Map<String, Integer> stringTokens) {
        // The byte returned by writeByte is the one tested below, so the writer's choices match
        // what readEvent sees.
        byte bits = SerializationHelper.writeByte(BitPacker.packBits(SerializationHelper.isNonZero(event.id), SerializationHelper.isNonEmpty(event.message), SerializationHelper.checkNotNull(event.details)), output);
        if (BitPacker.isBitClear((short)bits, 0)) {
            SerializationHelper.writeLong(event.id, output);
        }
        if (BitPacker.isBitClear((short)bits, 1)) {
            SerializationHelper.writeString(event.message, output, stringTokens);
        }
        if (BitPacker.isBitClear((short)bits, 2)) {
            SerializationHelper.writeBytes(event.details, output);
        }
    }

    public static FailureDetails readEvent(ScanInput input, List<String> stringTokens) {
        byte bits = ValueReader.readByte(input);
        // For example, if bits 0 and 2 test clear and bit 1 does not, the stream holds a long and
        // then a byte array, and the message is rebuilt as "".
        long id = BitPacker.isBitClear((short)bits, 0) ? ValueReader.readLong(input) : 0L;
        String message = BitPacker.isBitClear((short)bits, 1) ? ValueReader.readString(input, stringTokens) : "";
        byte[] details = BitPacker.isBitClear((short)bits, 2) ? ValueReader.readBytes(input) : new byte[0];
        return new FailureDetails(id, message, details);
    }

    @Override
    public Object readObject(ScanInput scanInput) {
        return this.read(scanInput);
    }

    @Override
    public void write(Object t, ScanOutput scanOutput) {
        this.write((FailureDetails)t, scanOutput);
    }
}
