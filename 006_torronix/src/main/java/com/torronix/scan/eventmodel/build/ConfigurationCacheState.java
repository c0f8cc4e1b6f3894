package com.torronix.scan.eventmodel.build;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ConfigurationCacheState implements Reportable {

    public final boolean configurationCache;

    public ConfigurationCacheState(boolean configurationCache) {
        this.configurationCache = configurationCache;
    }

    @Override
    public String toString() {
        return "ConfigurationCacheState{" + "configurationCache=" + configurationCache + "}";
    }
}
