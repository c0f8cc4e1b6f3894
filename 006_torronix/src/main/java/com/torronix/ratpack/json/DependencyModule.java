package com.torronix.ratpack.json;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.torronix.ratpack.config.ObjectMapperFactory;

/**
 * Binds the application's ObjectMapper, with the shared Jackson modules. Installed by several
 * modules; all instances are equal, so Guice installs it once.
 */
public final class DependencyModule extends AbstractModule {

    @Override
    protected void configure() {
    }

    @Provides
    @Singleton
    ObjectMapper objectMapper() {
        return ObjectMapperFactory.objectMapper();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DependencyModule;
    }

    @Override
    public int hashCode() {
        return DependencyModule.class.hashCode();
    }
}
