/*
 * Turns a caller's CacheSpec action into a Caffeine cache, and reports named caches as metric
 * gauges. The static create and the instance's buildAsync take the same path: apply the action to
 * a fresh Spec, make a builder from it with the factory's current ticker, build, then register
 * gauges. The registry and ticker are read at build time, so a cache built before initialize uses
 * the system ticker and gets no gauges. A later initialize or reset does not change caches that
 * already exist.
 */
package com.torronix.ratpack.cache;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.MetricRegistry;
import com.github.benmanes.caffeine.cache.AsyncLoadingCache;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.CacheLoader;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.Expiry;
import com.github.benmanes.caffeine.cache.LoadingCache;
import com.github.benmanes.caffeine.cache.RemovalListener;
import com.github.benmanes.caffeine.cache.Ticker;
import com.github.benmanes.caffeine.cache.Weigher;
import com.torronix.nullability.Nullable;

import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.BiFunction;

import ratpack.func.Action;
import ratpack.util.Exceptions;

/**
 * Builds Caffeine caches from a {@link CacheSpec}, reading time from the ticker it was initialized
 * with. A named cache reports its size, hits and misses as gauges to the metric registry.
 */
public final class CacheFactory {

    /**
     * The shared factory; CacheModule initializes it with the application's registry and ticker.
     */
    public static final CacheFactory INSTANCE = new CacheFactory();

    /**
     * Null until initialize runs, and null again after reset; while null, no gauges are
     * registered.
     */
    @Nullable
    private volatile MetricRegistry metricRegistry;
    /**
     * Read once per builder, so each cache keeps the ticker that was current when it was built.
     */
    private volatile Ticker ticker = Ticker.systemTicker();

    private CacheFactory() {
    }

    /**
     * Back to the uninitialized state: the system ticker and no registry.
     */
    void reset() {
        metricRegistry = null;
        ticker = Ticker.systemTicker();
    }

    /**
     * Affects only caches built after this call.
     */
    void initialize(MetricRegistry metricRegistry, Ticker ticker) {
        this.metricRegistry = metricRegistry;
        this.ticker = ticker;
    }

    /**
     * A loading cache from the shared factory, for callers that build their caches in static fields.
     */
    public static <K, V> LoadingCache<K, V> create(Action<? super CacheSpec<K, V>> cacheSpec, CacheLoader<K, V> loader) {
        Spec<K, V> spec = spec(cacheSpec);
        // The cache is built before registerGauges because the gauges read from this exact cache.
        LoadingCache<K, V> cache = INSTANCE.builder(spec).build(loader);
        INSTANCE.registerGauges(spec, cache);
        return cache;
    }

    public <K, V> AsyncLoadingCache<K, V> buildAsync(Action<? super CacheSpec<K, V>> cacheSpec, BiFunction<? super K, ? super Executor, ? extends CompletableFuture<V>> loader) {
        Spec<K, V> spec = spec(cacheSpec);
        // Adapts the BiFunction to Caffeine's loader, which takes the same key and executor and
        // returns the future.
        AsyncLoadingCache<K, V> cache = builder(spec).buildAsync((key, executor) -> loader.apply(key, executor));
        // The synchronous view shares its statistics with the async cache, so its gauges count
        // async loads too.
        registerGauges(spec, cache.synchronous());
        return cache;
    }

    private static <K, V> Spec<K, V> spec(Action<? super CacheSpec<K, V>> cacheSpec) {
        Spec<K, V> spec = new Spec<>();
        // A checked exception thrown by the action is rethrown unchecked.
        Exceptions.uncheck(() -> cacheSpec.execute(spec));
        return spec;
    }

    @SuppressWarnings("unchecked")
    private <K, V> Caffeine<K, V> builder(Spec<K, V> spec) {
        // The double cast narrows the builder's Object types to K and V. recordStats is needed for
        // the hit and miss gauges; without it Caffeine reports zero for both.
        Caffeine<K, V> builder = (Caffeine<K, V>) (Caffeine<?, ?>) Caffeine.newBuilder().ticker(ticker).recordStats();
        // When no maximum size is set, the entry count is unbounded unless a weigher is set.
        if (spec.maximumSize != null) {
            builder.maximumSize(spec.maximumSize);
        }
        // The weigher and maximum weight are set together. Caffeine rejects a spec that sets both
        // a maximum size and a weight.
        if (spec.weigher != null) {
            builder.weigher(spec.weigher).maximumWeight(spec.maximumWeight);
        }
        if (spec.removalListener != null) {
            builder.removalListener(spec.removalListener);
        }
        if (spec.expireAfterWrite != null) {
            builder.expireAfterWrite(spec.expireAfterWrite);
        }
        if (spec.expireAfterAccess != null) {
            builder.expireAfterAccess(spec.expireAfterAccess);
        }
        // A custom expiry cannot be combined with expireAfterWrite or expireAfterAccess; Caffeine
        // refuses to build that combination.
        if (spec.expiry != null) {
            builder.expireAfter(spec.expiry);
        }
        if (spec.executor != null) {
            builder.executor(spec.executor);
        }
        return builder;
    }

    private void registerGauges(Spec<?, ?> spec, Cache<?, ?> cache) {
        // Copied to a local variable so the null check and the registration use the same value.
        MetricRegistry registry = metricRegistry;
        if (registry != null && spec.name != null) {
            // For name "users" and no location the prefix is "cache.users"; with location
            // com.x.Foo it is "com.x.Foo.cache.users", giving gauges such as "cache.users.size".
            String prefix = spec.location == null ? MetricRegistry.name("cache", spec.name) : MetricRegistry.name(spec.location, "cache", spec.name);
            // If a gauge with this name already exists, the registry keeps the existing gauge, so
            // a second cache with the same name and location is not reported.
            registry.gauge(MetricRegistry.name(prefix, "size"), () -> (Gauge<Long>) cache::estimatedSize);
            // Each read of the gauge takes a fresh stats snapshot, so the counts are cumulative
            // since the cache was built.
            registry.gauge(MetricRegistry.name(prefix, "hits"), () -> (Gauge<Long>) () -> cache.stats().hitCount());
            registry.gauge(MetricRegistry.name(prefix, "misses"), () -> (Gauge<Long>) () -> cache.stats().missCount());
        }
    }

    /**
     * Collects the options for one cache. A null field means the option was not set, so the
     * builder leaves it at Caffeine's default. maximumWeight is used only when a weigher is set.
     */
    private static final class Spec<K, V> implements CacheSpec<K, V> {
        String name;
        Class<?> location;
        Long maximumSize;
        Weigher<K, V> weigher;
        long maximumWeight;
        RemovalListener<K, V> removalListener;
        Duration expireAfterWrite;
        Duration expireAfterAccess;
        Expiry<K, V> expiry;
        Executor executor;

        /**
         * Each setter stores its value and returns this for chaining; calling a setter again
         * overwrites the earlier value.
         */
        @Override
        public CacheSpec<K, V> named(String name) {
            this.name = name;
            return this;
        }

        @Override
        public CacheSpec<K, V> location(Class<?> location) {
            this.location = location;
            return this;
        }

        @Override
        public CacheSpec<K, V> maximumSize(long maximumSize) {
            // Boxed into a Long so that an unset size (null) can be told apart from a size of
            // zero.
            this.maximumSize = maximumSize;
            return this;
        }

        @Override
        public CacheSpec<K, V> maximumWeight(Weigher<K, V> weigher, long maximumWeight) {
            this.weigher = weigher;
            this.maximumWeight = maximumWeight;
            return this;
        }

        @Override
        public CacheSpec<K, V> removalListener(RemovalListener<K, V> removalListener) {
            this.removalListener = removalListener;
            return this;
        }

        @Override
        public CacheSpec<K, V> expireAfterWrite(Duration expiresAfterWrite) {
            this.expireAfterWrite = expiresAfterWrite;
            return this;
        }

        @Override
        public CacheSpec<K, V> expireAfterAccess(Duration duration) {
            this.expireAfterAccess = duration;
            return this;
        }

        @Override
        public CacheSpec<K, V> expireAfter(Expiry<K, V> expiry) {
            this.expiry = expiry;
            return this;
        }

        @Override
        public CacheSpec<K, V> executor(Executor executor) {
            this.executor = executor;
            return this;
        }
    }
}
