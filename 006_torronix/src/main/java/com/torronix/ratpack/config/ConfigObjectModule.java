/*
 * Binds each ConfigObject in the given iterable to the exact instance it holds, keyed by its type
 * token turned into a Guice TypeLiteral.
 */
package com.torronix.ratpack.config;

import com.google.inject.Binder;

import ratpack.config.ConfigObject;
import ratpack.guice.internal.GuiceUtil;

/**
 * A Guice module that binds the provided config objects to injectable types.
 */
public final class ConfigObjectModule implements com.google.inject.Module {

  private final Iterable<ConfigObject<?>> configObjects;

  public ConfigObjectModule(Iterable<ConfigObject<?>> config) {
    this.configObjects = config;
  }

  @Override
  public void configure(Binder binder) {
    for (ConfigObject<?> configObject : configObjects) {
      bindConfigObject(binder, configObject);
    }
  }

  /**
   * The generic helper ties the TypeLiteral and the instance to one T; two config objects with the
   * same type token make a duplicate binding and injector creation fails.
   */
  private static <T> void bindConfigObject(Binder binder, ConfigObject<T> configObject) {
    binder
      .bind(GuiceUtil.toTypeLiteral(configObject.getTypeToken()))
      .toInstance(configObject.getObject());
  }

}
