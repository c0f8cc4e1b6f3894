/*
 * Builds configuration inputs from the access key environment variable and a key file under the
 * given Gradle home. The value, the name of the variable it came from, and the file location
 * travel together.
 */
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
        String name = ENV_VAR_NAME;
        // The variable named here is read first. Only when it is unset is the loader's own
        // variable read. The inputs keep whichever name was read last, so that name is passed on
        // even when both are unset and the value is null.
        String env = System.getenv(name);
        if (env == null) {
            name = AccessKeyLoader.ENV_VAR_NAME;
            env = System.getenv(name);
        }
        // The key file is gradleHome/develocity/<keys file name>. Its existence is not checked
        // here.
        return new ConfigurationInputs(env, name, new File(new File(gradleHome, "develocity"), AccessKeyLoader.KEYS_FILE_NAME));
    }
}
