package com.torronix.scan.plugin.internal;

import com.torronix.enterprise.agent.access.AccessKeyLoader;
import com.torronix.enterprise.agent.config.ConfigurationInputs;

import java.io.File;

/**
 * Reads the configuration inputs; callers run it with input tracking disabled.
 */
public final class ConfigurationInputTrackingSupplier {

    static final String ENV_VAR_NAME = "DEVELOCITY_ACCESS_KEY";

    private final File gradleHome;

    public ConfigurationInputTrackingSupplier(File gradleHome) {
        this.gradleHome = gradleHome;
    }

    public ConfigurationInputs create() {
        String env = System.getenv(ENV_VAR_NAME);
        if (env == null) {
            env = System.getenv(AccessKeyLoader.ENV_VAR_NAME);
        }
        return new ConfigurationInputs(env, new File(new File(gradleHome, "develocity"), AccessKeyLoader.KEYS_FILE_NAME));
    }
}
