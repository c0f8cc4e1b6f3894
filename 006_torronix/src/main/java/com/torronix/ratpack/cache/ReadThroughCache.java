package com.torronix.ratpack.cache;

import com.google.common.base.Predicates;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import ratpack.exec.Promise;
import ratpack.func.Action;

/**
 * See {@link BasicCache} for basic functionality.
 * <p>
 * This cache provides access via {@link #getWithLoader(Object, Function)}
 * to already-stored elements and if there is no element for a key,
 * the {@code loader} is used to load and store a new one.
 * A loaded value that does not meet the {@code cacheCondition} is returned but not kept.
 * That's why we call it a {@code ReadThroughCache}.
 **/
public interface ReadThroughCache<K, V> extends BasicCache<K, V> {
    /**
     * Uses alwaysTrue, so every non-null loaded value is kept.
     */
    static <K, V> ReadThroughCache<K, V> create(CacheFactory cacheFactory, Action<? super CacheSpec<K, V>> cacheSpec, Function<? super K, ? extends Promise<? extends V>> mapper) {
        return create(cacheFactory, cacheSpec, mapper, Predicates.alwaysTrue());
    }

    static <K, V> ReadThroughCache<K, V> create(CacheFactory cacheFactory, Action<? super CacheSpec<K, V>> cacheSpec, Function<? super K, ? extends Promise<? extends V>> mapper,
                                                Predicate<? super V> cacheCondition) {
        // A null from mapper becomes an empty Optional, so it is not cached and get completes with
        // null.
        return createWithOptionalMapper(cacheFactory, cacheSpec, k -> mapper.apply(k).map(Optional::ofNullable), cacheCondition);
    }

    static <K, V> ReadThroughCache<K, V> createWithOptionalMapper(CacheFactory cacheFactory, Action<? super CacheSpec<K, V>> cacheSpec, Function<? super K, ? extends Promise<Optional<V>>> mapper) {
        return createWithOptionalMapper(cacheFactory, cacheSpec, mapper, Predicates.alwaysTrue());
    }

    /**
     * cacheCondition is checked on the results of get and getWithLoader. Failing values are
     * returned once and then invalidated, so each later request for that key loads again.
     */
    static <K, V> ReadThroughCache<K, V> createWithOptionalMapper(CacheFactory cacheFactory, Action<? super CacheSpec<K, V>> cacheSpec, Function<? super K, ? extends Promise<Optional<V>>> loader,
                                                                  Predicate<? super V> cacheCondition) {
        return new ReadThroughCacheImpl<>(cacheFactory, cacheSpec, loader, cacheCondition);
    }

    /**
     * Gets an existing stored element or loads it with the stored loader and then stores it if doesn't exist.
     */
    Promise<Optional<V>> getOptional(K key);

    /**
     * On a miss, loads through the stored loader. May complete with null when the loader yields
     * nothing.
     */
    Promise<V> get(K key);
}
