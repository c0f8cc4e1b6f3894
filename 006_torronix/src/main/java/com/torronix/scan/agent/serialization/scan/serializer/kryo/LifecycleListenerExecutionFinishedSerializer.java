package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.LifecycleListenerExecutionFinished_1_0;

/**
 * The id alone, with no flags byte, as the other finished events of one id.
 */
public class LifecycleListenerExecutionFinishedSerializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput kout) {
        SerializationHelper.writeLong(((LifecycleListenerExecutionFinished_1_0) value).id, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return new LifecycleListenerExecutionFinished_1_0(ValueReader.readLong(kin));
    }
}
