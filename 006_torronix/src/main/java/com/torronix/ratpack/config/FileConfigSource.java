/*
 * Reads config from a Ratpack ConfigData built with the qualified ObjectMapper, adding the
 * ConfigSettings properties as a props source when present; getConfig maps the node at the pointer
 * to the requested type.
 */
package com.torronix.ratpack.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.reflect.TypeToken;

import java.util.Optional;

import javax.inject.Inject;
import javax.inject.Singleton;

import ratpack.config.ConfigData;
import ratpack.config.ConfigDataBuilder;

@Singleton
final class FileConfigSource implements ConfigSource {

    private final ConfigData config;

    @Inject
    FileConfigSource(Optional<ConfigSettings> settings, @ObjectMapperQualifier ObjectMapper mapper) {
        ConfigDataBuilder builder = ConfigData.builder(mapper);
        // Without ConfigSettings no source is added here.
        settings.ifPresent(s -> builder.props(s.properties));
        this.config = builder.build();
    }

    @Override
    public <T> T getConfig(String pointer, TypeToken<T> type) {
        return config.getAsConfigObject(pointer, type).getObject();
    }

}
