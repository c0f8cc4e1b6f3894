package com.torronix.ratpack.cache;

import java.util.Optional;
import java.util.function.Function;

import ratpack.exec.Promise;

/**
 * Operations common to the caches here. put and getIfPresent never invoke a loader.
 */
public interface BasicCache<K, V> {

  void put(K key, V value);

  /**
   * Returns the cached value if it is present. This method does not load or retrieve data from an external source.
   */
  Optional<V> getIfPresent(K key);

  Promise<Optional<V>> getOptionalWithLoader(K key, Function<? super K, ? extends Promise<Optional<V>>> loader);

  /**
   * The loader is called only on a miss. A null result is returned but not stored.
   */
  Promise<V> getWithLoader(K key, Function<? super K, ? extends Promise<V>> loader);

  void invalidateAll();

  void refresh(K key);

  void invalidate(K key);

  void clear();

  long estimatedSize();
}
