/*
 * Writes and reads the execution details nested inside a task result. They form a header byte of
 * four presence bits, followed by the strategy string, exit code and hostname, each only when its
 * bit is clear. The remote-cache flag has no payload; its bit alone carries the value. Both
 * methods are package-private and receive the enclosing event's string table.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.bzl.test.BzlTestTargetAttemptExecutionInfo;

import java.util.List;
import java.util.Map;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.BitPacker.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.BitPacker.packBits;

public class ExecutionInfoSerializer {
    static void writeExecutionInfo(BzlTestTargetAttemptExecutionInfo event, ScanOutput out, Map<String, Integer> visitedStrings) {

        // When cachedRemotely is true it packs a 0 at bit 1, and the reader turns that clear bit
        // back into true. strategy is omitted when empty, but hostname only when null.
        byte header = SerializationHelper.writeByte(packBits(
            SerializationHelper.isNonEmpty(event.strategy),
            SerializationHelper.isTrue(event.cachedRemotely),
            SerializationHelper.isNonZero(event.exitCode),
            SerializationHelper.isNotNull(event.hostname)
        ), out);

        if (isBitClear(header, 0)) {
            SerializationHelper.writeString(event.strategy, out, visitedStrings);
        }
        // Bit 1 is skipped because cachedRemotely writes no payload.
        if (isBitClear(header, 2)) {
            SerializationHelper.writeInt(event.exitCode, out);
        }
        if (isBitClear(header, 3)) {
            SerializationHelper.writeString(event.hostname, out, visitedStrings);
        }
    }

    static BzlTestTargetAttemptExecutionInfo readExecutionInfo(ScanInput in, List<String> visitedStrings) {

        byte header = ValueReader.readByte(in);

        // The defaults differ by field: a missing strategy reads back as "", a missing exit code
        // as 0, and a missing hostname as null.
        String strategy = isBitClear(header, 0) ? ValueReader.readString(in, visitedStrings) : "";
        boolean cachedRemotely = isBitClear(header, 1);
        int exitCode = isBitClear(header, 2) ? ValueReader.readInt(in) : 0;
        String hostname = isBitClear(header, 3) ? ValueReader.readString(in, visitedStrings) : null;

        return new BzlTestTargetAttemptExecutionInfo(strategy, cachedRemotely, exitCode, hostname);
    }
}
