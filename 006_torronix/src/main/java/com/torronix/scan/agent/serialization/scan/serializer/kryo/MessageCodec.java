/*
 * Encodes a selection descriptor's cause and description strings behind a two-bit header, writing
 * both through the shared string table.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.dependencies.ComponentSelectionDescriptor_1_0;
import java.util.List;
import java.util.Map;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNonEmpty;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNotNull;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeString;

public class MessageCodec {

    static void write(ComponentSelectionDescriptor_1_0 event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The two fields use different presence tests. cause is left out when empty and decodes to
        // "", while description is left out only when null and decodes to null, so an empty
        // description still takes a payload.
        byte bits = writeByte(packBits(isNonEmpty(event.cause), isNotNull(event.description)), out);

        if (isBitClear(bits, 0)) {
            // Strings go through visitedStrings, so the encoder and decoder must process strings
            // in the same order with matching tables.
            writeString(event.cause, out, visitedStrings);
        }
        if (isBitClear(bits, 1)) {
            writeString(event.description, out, visitedStrings);
        }
    }

    static ComponentSelectionDescriptor_1_0 read(ScanInput in, List<String> visitedStrings) {
        byte bits = ValueReader.readByte(in);
        // cause never decodes to null when it was left out.
        String cause = isBitClear(bits, 0) ? ValueReader.readString(in, visitedStrings) : "";
        String description = isBitClear(bits, 1) ? ValueReader.readString(in, visitedStrings) : null;
        return new ComponentSelectionDescriptor_1_0(cause, description);
    }

}
