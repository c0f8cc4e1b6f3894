/*
 * Encodes and decodes MavenScopeIdsWithWorkspace as one header byte followed by the optional
 * buildInvocationId and workspaceId strings. Unlike BuildInvocationSerializer, this layout can
 * omit an id: a string is written only when its header bit is clear, and readFields uses an empty
 * string for any id it skips. Both sides share one string table per event.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReader.readByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueReader.readString;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNonEmpty;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeBitSet;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeString;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenScopeIdsWithWorkspace;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkspaceSerializer extends BaseEventSerializer {

    @Override
    public void write(Object uncastValue, ScanOutput kout) {
        writeEvent((MavenScopeIdsWithWorkspace) uncastValue, kout);
    }

    public void writeEvent(MavenScopeIdsWithWorkspace value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    public static void writeFields(final MavenScopeIdsWithWorkspace event, final ScanOutput out, final Map<String, Integer> visitedStrings) {
        // buildInvocationId takes bit 0 and workspaceId bit 1, following the argument order.
        final short bitmap = packBits(isNonEmpty(event.buildInvocationId), isNonEmpty(event.workspaceId));
        // The header comes first because readFields reads it before any string.
        byte bitmapHeader = writeBitSet(bitmap, out);

        if (isBitClear(bitmapHeader, 0)) {
            writeString(event.buildInvocationId, out, visitedStrings);
        }
        // workspaceId follows buildInvocationId, and readFields reads them in that order.
        if (isBitClear(bitmapHeader, 1)) {
            writeString(event.workspaceId, out, visitedStrings);
        }
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }

    public MavenScopeIdsWithWorkspace readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    /**
     * If only bit 1 is clear, just workspaceId is read and buildInvocationId becomes an empty
     * string.
     */
    public static MavenScopeIdsWithWorkspace readFields(final ScanInput in, final List<String> visitedStrings) {
        short bitmapHeader = readByte(in);

        String buildInvocationId;
        if (isBitClear(bitmapHeader, 0)) {
            buildInvocationId = readString(in, visitedStrings);
        } else {
            buildInvocationId = "";
        }

        String workspaceId;
        if (isBitClear(bitmapHeader, 1)) {
            workspaceId = readString(in, visitedStrings);
        } else {
            workspaceId = "";
        }

        return new MavenScopeIdsWithWorkspace(buildInvocationId, workspaceId);
    }
}
