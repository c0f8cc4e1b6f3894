/*
 * Encodes and decodes a callback participant reference as a one-byte presence header followed by
 * only the fields the header marks as present. write computes the header from the id and the type,
 * emits it, and then writes each field whose bit is clear. read consumes the header and, in the
 * same order, either reads each field or substitutes a default.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.collectioncallback.CollectionCallbackParticipantRef_1_0;
import com.torronix.scan.eventmodel.collectioncallback.CollectionCallbackParticipantRefType_1;

import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.isBitClear;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.HeaderBits.packBits;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNonZero;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.isNonZeroOrdinal;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeByte;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeEnum;
import static com.torronix.scan.agent.serialization.scan.serializer.kryo.ValueWriter.writeLong;

public class ComponentEventCodec {

    static void write(CollectionCallbackParticipantRef_1_0 event, ScanOutput out) {
        // writeByte returns the header it emitted, so the field checks below test exactly the bits
        // the reader will see.
        byte bits = writeByte(packBits(isNonZero(event.id), isNonZeroOrdinal(event.type)), out);

        if (isBitClear(bits, 0)) {
            writeLong(event.id, out);
        }
        if (isBitClear(bits, 1)) {
            writeEnum(event.type, out);
        }
    }

    static CollectionCallbackParticipantRef_1_0 read(ScanInput in) {
        byte bits = ValueReader.readByte(in);
        // An id the writer left out comes back as 0, matching the isNonZero test that decided to
        // leave it out.
        long id = isBitClear(bits, 0) ? ValueReader.readLong(in) : 0L;
        // The type is stored by enum position, so reordering CollectionCallbackParticipantRefType_1
        // changes what stored data decodes to.
        CollectionCallbackParticipantRefType_1 participantType = isBitClear(bits, 1) ? ValueReader.readEnum(CollectionCallbackParticipantRefType_1.values(), in) : CollectionCallbackParticipantRefType_1.SCRIPT;
        return new CollectionCallbackParticipantRef_1_0(id, participantType);
    }

}
