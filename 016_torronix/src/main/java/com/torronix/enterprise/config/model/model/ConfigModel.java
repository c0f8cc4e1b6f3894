package com.torronix.enterprise.config.model.model;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * The content of a config file of a given schema version.
 */
public class ConfigModel {
    private final int version;
    private final ObjectNode content;

    public ConfigModel(int version, ObjectNode content) {
        this.version = version;
        this.content = content;
    }

    public int version() {
        return version;
    }

    /**
     * A copy of the content.
     */
    public ObjectNode content() {
        return content.deepCopy();
    }
}
