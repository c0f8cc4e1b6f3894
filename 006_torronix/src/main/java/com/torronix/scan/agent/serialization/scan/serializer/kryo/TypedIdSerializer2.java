package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.model.buildevent.span.SpanOwner;
import com.torronix.scan.eventmodel.maven.output.MvnOutputOwnerRefType_1;

public class TypedIdSerializer2 {

    /**
     * There is no header, so the enum and the id are always written, and readTypedId reads them
     * back in this order.
     */
    static void writeTypedId(SpanOwner event, ScanOutput out) {
        SerializationHelper.writeEnum(event.type, out);
        SerializationHelper.writeLong(event.id, out);
    }

    static SpanOwner readTypedId(ScanInput in) {
        // The constant is picked from MvnOutputOwnerRefType_1.values(), so the order of the constants is
        // part of the stream format.
        MvnOutputOwnerRefType_1 type = ValueReader.readEnum(MvnOutputOwnerRefType_1.values(), in);
        long id = ValueReader.readLong(in);
        return new SpanOwner(
                type,
                id);
    }

}
