/*
 * Records whether the configuration cache was enabled for a build, as a single boolean set once by
 * the constructor and shown by toString.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "6.6")
@PluginVersion(since = "3.4")
public class ConfigurationCacheSettings_1_0 implements EventData {

    public final boolean configurationCache;

    @JsonCreator
    public ConfigurationCacheSettings_1_0(boolean configurationCache) {
        this.configurationCache = configurationCache;
    }

    @Override
    public String toString() {
        return "ConfigurationCacheSettings_1_0{"
            + "configurationCache=" + configurationCache
            + '}';
    }

}
