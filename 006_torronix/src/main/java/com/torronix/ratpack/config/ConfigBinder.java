/*
 * Binds configuration types in Guice as singletons built by a ConfigProvider from the bound
 * ConfigSource at a JSON pointer. bindConfigClass takes the pointer from the type's @ConfigPath
 * annotation, while bindConfigPath takes it as an argument. Both pass to bindConfig, which checks
 * the pointer syntax with JsonPointer.compile at bind time, so a malformed path fails when the
 * module is configured.
 */
package com.torronix.ratpack.config;

import com.fasterxml.jackson.core.JsonPointer;
import com.google.common.reflect.TypeToken;
import com.google.inject.Binder;
import com.google.inject.Provider;
import com.google.inject.Scopes;
import com.torronix.enterprise.util.Preconditions2;

import ratpack.guice.internal.GuiceUtil;

public final class ConfigBinder {

  public static <T> void bindConfigClass(Binder binder, Class<T> type) {
    ConfigPath annotation = Preconditions2.checkNotNull(type.getAnnotation(ConfigPath.class), () -> type.getName() + " does not have @ConfigPath");
    bindConfig(binder, annotation.value(), TypeToken.of(type));
  }

  public static <T> void bindConfigPath(Binder binder, String path, Class<T> type) {
    bindConfig(binder, path, TypeToken.of(type));
  }

  public static <T> void bindConfig(Binder binder, String path, TypeToken<T> type) {
    // Fail fast if bad pointer is used
    JsonPointer.compile(path);

    binder.skipSources(ConfigBinder.class).bind(GuiceUtil.toTypeLiteral(type))
      .toProvider(configProvider(type, binder, path))
      .in(Scopes.SINGLETON);
  }

  /**
   * binder.getProvider gives a provider that works once the injector exists, so ConfigSource need
   * not be bound before this call.
   */
  private static <T> Provider<T> configProvider(TypeToken<T> type, Binder binder, String path) {
    return new ConfigProvider<>(type, path, binder.getProvider(ConfigSource.class));
  }

}
