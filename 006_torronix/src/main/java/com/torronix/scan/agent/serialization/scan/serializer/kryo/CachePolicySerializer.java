/*
 * Encodes and decodes MavenRepositoryPolicy as one header byte followed by the optional payloads.
 * writeFields packs four presence tests into the header, writes it, and then emits id,
 * updatePolicy and checksumPolicy only where their bit is clear. readFields reads the header
 * first, tests the same bit indices, and fills in defaults for anything skipped. The enabled flag
 * never has a payload; its value is the header bit itself.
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
import com.torronix.scan.buildevent.MavenRepositoryPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CachePolicySerializer extends BaseEventSerializer {

    @Override
    public void write(Object uncastValue, ScanOutput kout) {
        writeEvent((MavenRepositoryPolicy) uncastValue, kout);
    }

    public void writeEvent(MavenRepositoryPolicy value, ScanOutput kout) {
        writeFields(value, kout, new HashMap<>());
    }

    /**
     * The argument position given to packBits decides the header bit: id is bit 0, enabled bit 1,
     * updatePolicy bit 2 and checksumPolicy bit 3. Reordering these arguments moves bits that
     * readFields tests by fixed index.
     */
    public static void writeFields(final MavenRepositoryPolicy event, final ScanOutput out, final Map<String, Integer> visitedStrings) {
        final short bitmap = packBits(isNonZero(event.id), isTrue(event.enabled), isNonEmpty(event.updatePolicy), isNonEmpty(event.checksumPolicy));
        // The header goes out before any payload because readFields reads it first to decide what
        // follows.
        byte bitmapHeader = writeBitSet(bitmap, out);

        // Bit 1 is skipped here because enabled travels only in the header. The payload order is
        // id, then updatePolicy, then checksumPolicy, and readFields consumes them in that order.
        if (isBitClear(bitmapHeader, 0)) {
            writeLong(event.id, out);
        }
        if (isBitClear(bitmapHeader, 2)) {
            writeString(event.updatePolicy, out, visitedStrings);
        }
        if (isBitClear(bitmapHeader, 3)) {
            writeString(event.checksumPolicy, out, visitedStrings);
        }
    }

    @Override
    public Object read(ScanInput kin) {
        return readEvent(kin);
    }

    public MavenRepositoryPolicy readEvent(ScanInput kin) {
        return readFields(kin, new ArrayList<>());
    }

    /**
     * When bits 0, 2 and 3 are not clear, nothing beyond the header byte is read. The result is
     * then id 0 with empty policies, and enabled comes from bit 1.
     */
    public static MavenRepositoryPolicy readFields(final ScanInput in, final List<String> visitedStrings) {
        short bitmapHeader = readByte(in);

        long id;
        if (isBitClear(bitmapHeader, 0)) {
            id = ValueReader.readLong(in);
        } else {
            id = 0L;
        }

        // The header bit itself carries the flag; no payload follows for it.
        boolean enabled = isBitClear(bitmapHeader, 1);

        String updatePolicy;
        if (isBitClear(bitmapHeader, 2)) {
            updatePolicy = readString(in, visitedStrings);
        } else {
            updatePolicy = "";
        }

        String checksumPolicy;
        if (isBitClear(bitmapHeader, 3)) {
            checksumPolicy = readString(in, visitedStrings);
        } else {
            checksumPolicy = "";
        }

        return new MavenRepositoryPolicy(id, enabled, updatePolicy, checksumPolicy);
    }
}
