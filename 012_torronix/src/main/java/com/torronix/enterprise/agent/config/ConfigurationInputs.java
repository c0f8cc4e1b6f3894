package com.torronix.enterprise.agent.config;

import java.io.File;
import java.io.Serializable;

/**
 * What the plugin reads from the machine while the build is configured: the access key variable
 * and the access key file of the Gradle user home.
 */
public final class ConfigurationInputs implements Serializable {

    public final String accessKeyEnvValue;
    /**
     * The variable the value came from, for its messages.
     */
    public final String accessKeyEnvName;
    public final File accessKeyFile;

    public ConfigurationInputs(String accessKeyEnvValue, String accessKeyEnvName, File accessKeyFile) {
        this.accessKeyEnvValue = accessKeyEnvValue;
        this.accessKeyEnvName = accessKeyEnvName;
        this.accessKeyFile = accessKeyFile;
    }
}
