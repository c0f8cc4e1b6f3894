/*
 * Records a cache under a name and an owning class. The synchronous cache is always set, and the
 * asynchronous cache is present only when the definition is created through of.
 */
package com.torronix.ratpack.cache;

import com.github.benmanes.caffeine.cache.AsyncLoadingCache;
import com.github.benmanes.caffeine.cache.Cache;
import com.torronix.enterprise.util.Preconditions2;

import ratpack.api.Nullable;

public final class CacheDefinition<K, V, C extends Cache<K, V>> {

  public final String name;
  public final Class<?> location;
  public final C cache;
  @Nullable
  public final AsyncLoadingCache<K, V> asyncCache;

  /**
   * Name, location and cache pass through Preconditions2.checkNotNull, while asyncCache is stored
   * as given and may be null.
   */
  private CacheDefinition(String name, Class<?> location, C cache,
                          @Nullable AsyncLoadingCache<K, V> asyncCache) {
    this.name = Preconditions2.checkNotNull(name);
    this.location = Preconditions2.checkNotNull(location);
    this.cache = Preconditions2.checkNotNull(cache);
    this.asyncCache = asyncCache;
  }

  public CacheDefinition(String name, Class<?> location, C cache) {
    this(name, location, cache, null);
  }

  public static <K, V> CacheDefinition<K, V, Cache<K, V>> of(String name, Class<?> location,
                                                             AsyncLoadingCache<K, V> asyncCache) {
    // The synchronous view of the async cache is stored as cache, so both fields refer to the same
    // entries.
    return new CacheDefinition<>(name, location, asyncCache.synchronous(), asyncCache);
  }
}
