/*
 * Encodes an owner reference as its enum type followed by its id string, with no header byte, so
 * both parts are always present. The event serializers that use it check for a null owner with
 * their own header flag before calling either method.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;

import java.util.List;
import java.util.Map;

public class OwnerSerializer {

    static void writeOwner(com.torronix.scan.eventmodel.output.OutputOwnerRef_1_0 event, ScanOutput out,
                                   Map<String, Integer> visitedStrings) {
        ValueWriter.writeEnum(event.type, out);
        ValueWriter.writeString(event.id, out, visitedStrings);
    }


    static com.torronix.scan.eventmodel.output.OutputOwnerRef_1_0 readOwner(ScanInput in, List<String> visitedStrings) {
        // The type is read before the id to mirror writeOwner. readEnum receives the enum's
        // values() array to turn the stored value back into a constant.
        com.torronix.scan.eventmodel.output.OutputOwnerRefType_1 type = ValueReader.readEnum(com.torronix.scan.eventmodel.output.OutputOwnerRefType_1.values(), in);
        String id = ValueReader.readString(in, visitedStrings);
        return new com.torronix.scan.eventmodel.output.OutputOwnerRef_1_0(type, id);
    }
}
