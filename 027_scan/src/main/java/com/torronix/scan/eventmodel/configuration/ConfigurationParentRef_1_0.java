package com.torronix.scan.eventmodel.configuration;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;

/**
 * The operation some configuration ran in: its kind and the id of its started event.
 */
@PluginVersion(since = "3.0")
public class ConfigurationParentRef_1_0 {

    public final ConfigurationRefType_1 type;

    public final long id;

    @JsonCreator
    public ConfigurationParentRef_1_0(ConfigurationRefType_1 type, long id) {
        this.type = Preconditions.checkNotNull(type);
        this.id = id;
    }

    @Override
    public String toString() {
        return "ConfigurationParentRef_1_0{" +
            "type=" + type +
            ", id=" + id +
            '}';
    }
}
