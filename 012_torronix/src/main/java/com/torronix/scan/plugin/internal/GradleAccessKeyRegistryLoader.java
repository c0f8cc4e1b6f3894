package com.torronix.scan.plugin.internal;

import com.torronix.enterprise.agent.access.AccessKeyLoader;
import com.torronix.enterprise.agent.config.ConfigurationInputs;

import java.io.File;
import java.util.Optional;
import java.util.function.Function;

import org.gradle.api.logging.Logging;

/**
 * Finds the access key of a test acceleration server's host: the build's own lookup first (the
 * develocity extension's key, then the environment and the key file), else the access key
 * variable and the key file of the Gradle user home.
 */
public final class GradleAccessKeyRegistryLoader {

    private final ConfigurationInputs accessKeyConfiguration;
    private final Function<String, Optional<String>> lookup;

    /**
     * Without the build's state, as in buildSrc: only the variable and the key file are read.
     */
    public GradleAccessKeyRegistryLoader(File gradleUserHome) {
        this(gradleUserHome, null, host -> Optional.empty());
    }

    public GradleAccessKeyRegistryLoader(File gradleUserHome, ConfigurationInputs accessKeyConfiguration, Function<String, Optional<String>> lookup) {
        this.accessKeyConfiguration = accessKeyConfiguration != null ? accessKeyConfiguration : new ConfigurationInputTrackingSupplier(gradleUserHome).create();
        this.lookup = lookup;
    }

    public Optional<String> load(String host) {
        Optional<String> key = lookup.apply(host);
        if (key.isPresent()) {
            return key;
        }
        AccessKeyLoader.LoadResult result = AccessKeyLoader.load(accessKeyConfiguration.accessKeyEnvValue, accessKeyConfiguration.accessKeyFile);
        if (result.isFailure()) {
            Logging.getLogger(GradleAccessKeyRegistryLoader.class).warn(
                result.getFailure().toException(accessKeyConfiguration.accessKeyEnvName, accessKeyConfiguration.accessKeyFile).getMessage());
            return Optional.empty();
        }
        return result.getRegistry().find(host);
    }
}
