package com.torronix.ratpack.config;

import com.google.common.reflect.TypeToken;

/**
 * <p>Something that can provide configuration objects.
 *
 */
public interface ConfigSource {

  /**
   * Gets the config object at a point in the config tree.
   *
   * @param pointer The pointer to the object in the config tree
   * @param type    The type’s type token
   * @param <T>     The type of the value object in the config file
   * @return The config object
   */
  <T> T getConfig(String pointer, TypeToken<T> type);

}
