package com.torronix.ratpack.cache;

import com.github.benmanes.caffeine.cache.Expiry;
import com.github.benmanes.caffeine.cache.RemovalListener;
import com.github.benmanes.caffeine.cache.Weigher;

import java.time.Duration;
import java.util.concurrent.Executor;

/**
 * Fluent description of a cache to build. Each method returns the spec so calls can be chained.
 */
public interface CacheSpec<K, V> {

  CacheSpec<K, V> named(String name);

  CacheSpec<K, V> location(Class<?> location);

  /**
   * The name under which older callers give {@link #named(String)}.
   */
  default CacheSpec<K, V> name(String name) {
    return named(name);
  }

  /**
   * The names under which older callers give {@link #location(Class)}.
   */
  default CacheSpec<K, V> owner(Class<?> owner) {
    return location(owner);
  }

  default CacheSpec<K, V> ofType(Class<?> type) {
    return location(type);
  }

  CacheSpec<K, V> maximumSize(long maximumSize);

  /**
   * Bounds the cache by the sum of weigher results rather than by entry count.
   */
  CacheSpec<K, V> maximumWeight(Weigher<K, V> weigher, long maximumWeight);

  /**
   * The listener is told about entries leaving the cache or having their values replaced.
   */
  CacheSpec<K, V> removalListener(RemovalListener<K, V> removalListener);

  /**
   * Specifies that each entry should be automatically removed from the cache once a fixed duration
   * has elapsed after the entry's creation, or the most recent replacement of its value.
   *
   * @param expiresAfterWrite the length of time after an entry is created that it should be
   *                          automatically removed
   */
  CacheSpec<K, V> expireAfterWrite(java.time.Duration expiresAfterWrite);

  /**
   * Specifies that each entry should be automatically removed from the cache once a fixed duration
   * has elapsed after the entry's creation, the most recent replacement of its value, or its last
   * access.
   *
   * @param duration the length of time after an entry is last accessed that it should be automatically
   *                 removed
   */
  CacheSpec<K, V> expireAfterAccess(Duration duration);

  /**
   * Specifies a custom {@link Expiry} policy deciding when each entry expires.
   */
  CacheSpec<K, V> expireAfter(Expiry<K, V> expiry);

  /**
   * Executor the built cache uses for its asynchronous work.
   */
  CacheSpec<K, V> executor(Executor executor);
}
