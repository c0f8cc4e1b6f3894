/*
 * ConfigSource that reads config objects from the injected Ratpack ServerConfig, mapping the node
 * at the given pointer to the requested type.
 */
package com.torronix.ratpack.config;

import com.google.common.reflect.TypeToken;

import javax.inject.Inject;
import javax.inject.Singleton;

import ratpack.server.ServerConfig;

@Singleton
final class ServerConfigSource implements ConfigSource {

  private final ServerConfig serverConfig;

  @Inject
  ServerConfigSource(ServerConfig serverConfig) {
    this.serverConfig = serverConfig;
  }

  @Override
  public <T> T getConfig(String pointer, TypeToken<T> type) {
    return serverConfig.getAsConfigObject(pointer, type).getObject();
  }
}
