/*
 * Hashes a ConfigurationKey as its path string followed by its name string, for the configuration
 * id mapper.
 */
package com.torronix.scan.plugin.internal.dependencies;

import com.torronix.scan.plugin.internal.id.DigestSink;
import com.torronix.scan.plugin.internal.id.ValueHasher;

final class ConfigurationKeySerializer implements ValueHasher<ConfigurationKey> {

    static final ValueHasher<ConfigurationKey> INSTANCE = new ConfigurationKeySerializer();

    private ConfigurationKeySerializer() {
    }

    @Override
    public final void hashInto(ConfigurationKey configurationKey, DigestSink sink) {
        sink.putString(configurationKey.path);
        sink.putString(configurationKey.name);
    }

}
