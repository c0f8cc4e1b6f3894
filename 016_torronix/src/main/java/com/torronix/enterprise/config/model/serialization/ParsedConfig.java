package com.torronix.enterprise.config.model.serialization;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torronix.enterprise.config.model.model.ConfigModel;

/**
 * A config read as it is written, validated against the schema of its version.
 */
public final class ParsedConfig extends ConfigModel {

    public ParsedConfig(int version, ObjectNode content) {
        super(version, content);
    }
}
