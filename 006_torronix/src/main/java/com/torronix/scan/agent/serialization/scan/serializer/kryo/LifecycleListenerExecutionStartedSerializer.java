package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.LifecycleListenerExecutionStarted_1_0;
import com.torronix.scan.eventmodel.listener.UserCodeApplicationRefType_1;
import com.torronix.scan.eventmodel.listener.UserCodeApplicationRef_1_0;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The id, the registrant (its application's id, then its type) and the registration point. Bit 0
 * of the flags byte is set for a zero id, bit 1 for a zero registrant id; the type and the
 * registration point are always written, as neither may be null.
 */
public class LifecycleListenerExecutionStartedSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
        LifecycleListenerExecutionStarted_1_0 event = (LifecycleListenerExecutionStarted_1_0) value;
        byte flags = SerializationHelper.writeByte(BitPacker.packBits(
            SerializationHelper.isNonZero(event.id),
            SerializationHelper.isNonZero(event.registrant.id)
        ), out);
        if (BitPacker.isBitClear((short) flags, 0)) {
            SerializationHelper.writeLong(event.id, out);
        }
        if (BitPacker.isBitClear((short) flags, 1)) {
            SerializationHelper.writeLong(event.registrant.id, out);
        }
        SerializationHelper.writeEnum(event.registrant.type, out);
        SerializationHelper.writeString(event.registrationPoint, out, new HashMap<String, Integer>());
    }

    @Override
    public Object read(ScanInput in) {
        byte flags = ValueReader.readByte(in);
        long id = BitPacker.isBitClear((short) flags, 0) ? ValueReader.readLong(in) : 0L;
        long registrantId = BitPacker.isBitClear((short) flags, 1) ? ValueReader.readLong(in) : 0L;
        UserCodeApplicationRefType_1 type = ValueReader.readEnum(UserCodeApplicationRefType_1.values(), in);
        String registrationPoint = ValueReader.readString(in, new ArrayList<String>());
        return new LifecycleListenerExecutionStarted_1_0(id, new UserCodeApplicationRef_1_0(registrantId, type), registrationPoint);
    }
}
