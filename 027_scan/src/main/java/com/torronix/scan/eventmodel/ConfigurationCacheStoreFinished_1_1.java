package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.configuration.ConfigurationCacheStoreResult_1_0;

/**
 * The build finished to store its configuration cache entry: the result, if any, and the failure,
 * if any.
 */
public class ConfigurationCacheStoreFinished_1_1 implements EventData {

    public final ConfigurationCacheStoreResult_1_0 result;

    public final Long failureId;

    @JsonCreator
    public ConfigurationCacheStoreFinished_1_1(ConfigurationCacheStoreResult_1_0 result, Long failureId) {
        this.result = result;
        this.failureId = failureId;
    }

    @Override
    public String toString() {
        return "ConfigurationCacheStoreFinished_1_1{result=" + result + ", failureId=" + failureId + '}';
    }
}
