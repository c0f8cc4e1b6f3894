/*
 * Installs the shared config bindings: ConfigSource defaults to FileConfigSource through an
 * OptionalBinder so another module can replace it, ConfigSettings is optional and absent unless
 * bound, and the qualified ObjectMapper is unscoped, built afresh by ObjectMapperFactory for each
 * injection.
 */
package com.torronix.ratpack.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.inject.Provider;
import com.google.inject.multibindings.OptionalBinder;
import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.json.DependencyModule;

public final class ConfigModule extends ApplicationModule {

  @Override
  protected void configure() {
    install(new DependencyModule());
    OptionalBinder.newOptionalBinder(binder(), ConfigSource.class)
      .setDefault().to(FileConfigSource.class);
    OptionalBinder.newOptionalBinder(binder(), ConfigSettings.class);
    bind(ObjectMapper.class).annotatedWith(ObjectMapperQualifier.class).toProvider((Provider<ObjectMapper>) ObjectMapperFactory::objectMapper);
  }
}
