package com.torronix.enterprise.agent.config;

import java.io.File;
import java.io.Serializable;

/**
 * What the plugin reads from the machine while the build is configured: the access key variable
 * and the access key file of the Gradle user home.
 */
public final class ConfigurationInputs implements Serializable {

    public final String accessKeyEnvValue;
    public final File accessKeyFile;

    public ConfigurationInputs(String accessKeyEnvValue, File accessKeyFile) {
        this.accessKeyEnvValue = accessKeyEnvValue;
        this.accessKeyFile = accessKeyFile;
    }
}
