/*
 * Encodes a dependency edge whose endpoints are full component identities rather than ids, plus an
 * Integer id, an enum reason and an optional exception tree. A five-bit header marks the non-null
 * fields. Nested identities and the failure are delegated to their own codecs, which share this
 * call's string table, so the nesting order on write must equal the order on read. Every absent
 * field decodes to null.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.dependencies.ComponentDependency_1_0;
import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.eventmodel.dependencies.ComponentSelectionReason_1;
import java.util.List;
import java.util.Map;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNotNull;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeEnum;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeInt;

public class ResultEventCodec {

    static void write(ComponentDependency_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        byte bits = writeByte(packBits(isNotNull(event.requested), isNotNull(event.componentId), isNotNull(event.attempted), isNotNull(event.attemptedReason), isNotNull(event.failure)), out);

        if (isBitClear(bits, 0)) {
            // The nested identity writes its own type tag and fields inline, so its bytes sit
            // between this header and componentId.
            ComponentIdentityCodec.write(event.requested, out, visitedStrings);
        }
        if (isBitClear(bits, 1)) {
            writeInt(event.componentId, out);
        }
        if (isBitClear(bits, 2)) {
            ComponentIdentityCodec.write(event.attempted, out, visitedStrings);
        }
        if (isBitClear(bits, 3)) {
            // The reason is written by position, which read maps back through
            // ComponentSelectionReason_1.values().
            writeEnum(event.attemptedReason, out);
        }
        if (isBitClear(bits, 4)) {
            ExceptionListSerializer.writeExceptionList(event.failure, out, visitedStrings);
        }
    }

    static ComponentDependency_1_0 read(ScanInput in, List<String> visitedStrings) {
        byte bits = ValueReader.readByte(in);
        // requested and attempted both use ComponentIdentityCodec, so each may be any of its ten
        // tagged types.
        ComponentIdentity requested = isBitClear(bits, 0) ? ComponentIdentityCodec.read(in, visitedStrings) : null;
        Integer componentId = isBitClear(bits, 1) ? ValueReader.readInt(in) : null;
        ComponentIdentity attempted = isBitClear(bits, 2) ? ComponentIdentityCodec.read(in, visitedStrings) : null;
        ComponentSelectionReason_1 attemptedReason = isBitClear(bits, 3) ? ValueReader.readEnum(ComponentSelectionReason_1.values(), in) : null;
        // The exception tree is read last, after both identities, matching its position in write.
        ExceptionTree_1_0 failure = isBitClear(bits, 4) ? ExceptionListSerializer.readExceptionList(in, visitedStrings) : null;
        return new ComponentDependency_1_0(requested, componentId, attempted, attemptedReason, failure);
    }

}
