/*
 * Encodes and decodes MavenTestOutput as one header byte followed by optional goalId, testId and
 * message payloads. writeFields packs four presence tests, writes the header, and then writes each
 * payload whose bit is clear. readFields tests the same bits in the same order and substitutes 0,
 * 0 or an empty string for skipped fields. stdErr travels only as header bit 3.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReader.readByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReader.readString;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNonEmpty;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNonZero;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isTrue;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeBitSet;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeLong;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeString;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenTestOutput;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OutputSerializer extends BaseEventSerializer {

    @Override
    public void write(Object uncastValue, ScanOutput kout) {
        writeEvent((MavenTestOutput) uncastValue, kout);
    }

    public void writeEvent(MavenTestOutput value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * The packBits argument order fixes the bits: goalId 0, testId 1, message 2, stdErr 3. Only
     * bits 0 to 2 carry payloads, and bit 3 is the flag itself, so no write follows for it.
     */
    public static void writeFields(final MavenTestOutput event, final ScanOutput out, final Map<String, Integer> visitedStrings) {
        final short bitmap = packBits(isNonZero(event.goalId), isNonZero(event.testId), isNonEmpty(event.message), isTrue(event.stdErr));
        // The header is written first because the reader needs it before it can tell which
        // payloads follow.
        byte bitmapHeader = writeBitSet(bitmap, out);

        if (isBitClear(bitmapHeader, 0)) {
            writeLong(event.goalId, out);
        }
        if (isBitClear(bitmapHeader, 1)) {
            writeLong(event.testId, out);
        }
        // The message is the last payload, so readFields must read it after both longs.
        if (isBitClear(bitmapHeader, 2)) {
            writeString(event.message, out, visitedStrings);
        }
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }

    public MavenTestOutput readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    /**
     * If only bit 2 is clear, the single payload read is the message. The result has goalId 0 and
     * testId 0, and stdErr is taken from bit 3.
     */
    public static MavenTestOutput readFields(final ScanInput in, final List<String> visitedStrings) {
        short bitmapHeader = readByte(in);

        long goalId;
        if (isBitClear(bitmapHeader, 0)) {
            goalId = ValueReader.readLong(in);
        } else {
            goalId = 0L;
        }

        long testId;
        if (isBitClear(bitmapHeader, 1)) {
            testId = ValueReader.readLong(in);
        } else {
            testId = 0L;
        }

        String message;
        if (isBitClear(bitmapHeader, 2)) {
            message = readString(in, visitedStrings);
        } else {
            message = "";
        }

        // The header bit itself carries the flag; no payload follows for it.
        boolean stdErr = isBitClear(bitmapHeader, 3);

        return new MavenTestOutput(goalId, testId, message, stdErr);
    }
}
