/*
 * Encodes a source reference as a flag byte, then, if bit 0 is clear, the position count and each
 * position. allPositionsKnown has no payload at all and lives only in bit 1 of the flag byte.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.EventOutput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.eventmodel.sbt.task.SbtSourcePosition_1_0;
import com.torronix.scan.eventmodel.sbt.task.SbtSourceRef_1_0;

import java.util.List;
import java.util.Map;

public class SbtSourceRefSerializer {

    static void writeSourceRef(SbtSourceRef_1_0 event, EventOutput out, Map<String, Integer> visitedStrings) {
        // positions
        byte flags = FieldWriter.write(
            BitFlags.of(
                // positions
                FieldWriter.flag(event.positions),
                // allPositionsKnown
                FieldWriter.flag(event.allPositionsKnown)
            )
            , out);
        if (BitFlags.isBitClear((short)flags, 0)) {
            // positions
            writePositions(event.positions, out, visitedStrings);
        }
    }

    /**
     * Count first, then each position without its own flag byte, since SbtSourcePositionSerializer
     * writes both of its fields unconditionally.
     */
    private static void writePositions(List<? extends SbtSourcePosition_1_0> values, EventOutput out, Map<String, Integer> visitedStrings) {
        FieldWriter.write(values.size(), out);
        for (SbtSourcePosition_1_0 position : values) {
            SbtSourcePositionSerializer.writePosition(position, out, visitedStrings);
        }
    }

    static SbtSourceRef_1_0 readSourceRef(ScanInput in, List<String> visitedStrings) {
        byte flags = FieldReader.readByte(in);
        // Read turns a clear bit 1 into true and a set bit 1 into false, so the writer's flag for
        // this boolean alone decides its value.
        return new SbtSourceRef_1_0(
            BitFlags.isBitClear(flags, 0) ? FieldReader.readList(() -> SbtSourcePositionSerializer.readPosition(in, visitedStrings), in) : null,
            BitFlags.isBitClear(flags, 1));
    }
}
