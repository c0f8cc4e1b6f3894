/*
 * Installs ConfigModule and fills its optional ConfigSettings binding with a singleton made from
 * the given map.
 */
package com.torronix.ratpack.config;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import java.util.Map;

public final class ConfigSettingsModule extends AbstractModule {

  private final Map<String, String> settings;

  public ConfigSettingsModule(Map<String, String> settings) {
    this.settings = settings;
  }

  @Override
  protected void configure() {
    install(new ConfigModule());
  }

  @Provides
  @Singleton
  ConfigSettings provideSettings() {
    // Map.copyOf snapshots the map the one time the singleton is provided and throws on null keys
    // or values.
    return new ConfigSettings(Map.copyOf(settings));
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ConfigSettingsModule that = (ConfigSettingsModule) o;
    // Equality is by map identity: modules wrapping the same map object are equal, while maps with
    // equal contents but different identity are not.
    return settings == that.settings;
  }

  @Override
  public int hashCode() {
    return System.identityHashCode(settings);
  }
}
