package com.torronix.enterprise.config.model.model;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * A config file validated against the schema of its version.
 */
public final class EnterpriseConfig extends ConfigModel {

    public EnterpriseConfig(int version, ObjectNode content) {
        super(version, content);
    }
}
