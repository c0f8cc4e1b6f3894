/*
 * Adapts a Caffeine async loading cache to Ratpack promises. The constructor builds the cache
 * through the factory with a loader wrapped by toCacheLoader, which bridges a Promise of Optional
 * into a CompletableFuture. get and getWithLoader read through that cache and remove values that
 * fail cacheCondition after returning them. The remaining methods delegate to the synchronous
 * view, which shares the same entries.
 */
package com.torronix.ratpack.cache;

import com.github.benmanes.caffeine.cache.AsyncLoadingCache;
import com.github.benmanes.caffeine.cache.LoadingCache;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

import ratpack.exec.Promise;
import ratpack.func.Action;

final class ReadThroughCacheImpl<K, V> implements ReadThroughCache<K, V> {

    private final AsyncLoadingCache<K, V> asyncCache;
    private final LoadingCache<K, V> cache;
    private final Predicate<? super V> cacheCondition;

    ReadThroughCacheImpl(CacheFactory cacheFactory, Action<? super CacheSpec<K, V>> cacheSpec,
                         Function<? super K, ? extends Promise<Optional<V>>> loader,
                         Predicate<? super V> cacheCondition) {
        this.cacheCondition = cacheCondition;
        // The per-key loader adapts the Optional-returning loader given here. An empty Optional
        // completes the future with null, which Caffeine does not keep as an entry.
        this.asyncCache = cacheFactory.buildAsync(cacheSpec, (k, executor) -> toCacheLoader(loader).apply(k, executor));
        this.cache = this.asyncCache.synchronous();
    }

    @Override
    public Promise<Optional<V>> getOptional(K key) {
        return get(key).map(Optional::ofNullable);
    }

    @Override
    public Promise<V> get(K key) {
        return Promise.<V>async(p -> p.accept(asyncCache.get(key)))
                .map(v -> {
                    // A value that fails cacheCondition is still returned but is removed, so the
                    // next get loads it again. Null values skip the test.
                    if (v != null && !cacheCondition.test(v)) {
                        cache.invalidate(key);
                    }
                    return v;
                });
    }

    @Override
    public Promise<Optional<V>> getOptionalWithLoader(K key, Function<? super K, ? extends Promise<Optional<V>>> loader) {
        // On a miss this uses the caller's loader instead of the stored one, and it does not check
        // cacheCondition.
        return Promise.<V>async(downstream -> downstream.accept(asyncCache.get(key, toCacheLoader(loader))))
                .map(Optional::ofNullable);
    }

    @Override
    public Promise<V> getWithLoader(K key, Function<? super K, ? extends Promise<V>> loader) {
        // The plain loader result is wrapped in Optional.ofNullable, so a null load completes the
        // future with null, the same as an empty Optional.
        return Promise.<V>async(downstream -> downstream.accept(asyncCache.get(key, toCacheLoader(k -> loader.apply(k).map(Optional::ofNullable))))).map(v -> {
            if (v != null && !cacheCondition.test(v)) {
                cache.invalidate(key);
            }
            return v;
        });
    }

    private static <K, V> BiFunction<K, Executor, CompletableFuture<V>> toCacheLoader(Function<? super K, ? extends Promise<Optional<V>>> loader) {
        return (k, __) -> {
            CompletableFuture<V> completablePromise = new CompletableFuture<>();
            try {
                // Errors reported by the promise and exceptions thrown while creating it both fail
                // the future, so Caffeine sees a failed load either way. The executor that
                // Caffeine passes in is ignored.
                loader.apply(k).onError(completablePromise::completeExceptionally)
                        .then(r -> completablePromise.complete(r.orElse(null)));
            } catch (Exception ex) {
                completablePromise.completeExceptionally(ex);
            }
            return completablePromise;
        };
    }

    @Override
    public void put(K key, V value) {
        cache.put(key, value);
    }

    @Override
    public void invalidateAll() {
        cache.invalidateAll();
    }

    @Override
    public void refresh(K key) {
        cache.refresh(key);
    }

    @Override
    public void invalidate(K key) {
        cache.invalidate(key);
    }

    @Override
    public void clear() {
        // clear behaves the same as invalidateAll.
        cache.invalidateAll();
    }

    @Override
    public Optional<V> getIfPresent(K key) {
        return Optional.ofNullable(cache.getIfPresent(key));
    }

    @Override
    public long estimatedSize() {
        return cache.estimatedSize();
    }
}
