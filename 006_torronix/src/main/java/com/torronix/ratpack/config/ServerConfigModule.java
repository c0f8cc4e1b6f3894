/*
 * Installs ConfigModule and sets ServerConfigSource as the ConfigSource binding, which
 * OptionalBinder uses instead of the FileConfigSource default.
 */
package com.torronix.ratpack.config;

import com.google.inject.multibindings.OptionalBinder;
import com.torronix.inject.ApplicationModule;

public final class ServerConfigModule extends ApplicationModule {

  @Override
  protected void configure() {
    install(new ConfigModule());
    OptionalBinder.newOptionalBinder(binder(), ConfigSource.class)
      .setBinding().to(ServerConfigSource.class);
  }
}
