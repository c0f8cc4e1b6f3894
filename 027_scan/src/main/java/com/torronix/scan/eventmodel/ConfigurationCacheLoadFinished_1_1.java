package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.configuration.ConfigurationCacheLoadResult_1_0;

/**
 * The build finished to load its configuration cache entry: the result, if any, and the failure,
 * if any.
 */
public class ConfigurationCacheLoadFinished_1_1 implements EventData {

    public final ConfigurationCacheLoadResult_1_0 result;

    public final Long failureId;

    @JsonCreator
    public ConfigurationCacheLoadFinished_1_1(ConfigurationCacheLoadResult_1_0 result, Long failureId) {
        this.result = result;
        this.failureId = failureId;
    }

    @Override
    public String toString() {
        return "ConfigurationCacheLoadFinished_1_1{result=" + result + ", failureId=" + failureId + '}';
    }
}
