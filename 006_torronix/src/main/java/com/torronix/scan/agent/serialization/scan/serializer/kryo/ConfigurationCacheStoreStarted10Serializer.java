package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.eventmodel.ConfigurationCacheStoreStarted_1_0;

/**
 * ConfigurationCacheStoreStarted_1_0 has no fields: nothing is written, each read makes a new one.
 */
public class ConfigurationCacheStoreStarted10Serializer extends BaseEventSerializer {

    @Override
    public void write(Object value, ScanOutput out) {
    }

    @Override
    public Object read(ScanInput in) {
        return new ConfigurationCacheStoreStarted_1_0();
    }
}
