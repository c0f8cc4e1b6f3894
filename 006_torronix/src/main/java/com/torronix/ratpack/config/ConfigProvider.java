package com.torronix.ratpack.config;

import com.google.common.reflect.TypeToken;
import com.google.inject.Provider;

/**
 * Reads the config object at a JSON pointer from the bound ConfigSource.
 */
final class ConfigProvider<T> implements Provider<T> {

    private final TypeToken<T> type;
    private final String path;
    private final Provider<ConfigSource> source;

    ConfigProvider(TypeToken<T> type, String path, Provider<ConfigSource> source) {
        this.type = type;
        this.path = path;
        this.source = source;
    }

    @Override
    public T get() {
        return source.get().getConfig(path, type);
    }
}
