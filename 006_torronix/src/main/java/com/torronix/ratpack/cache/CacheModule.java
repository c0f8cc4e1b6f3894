/*
 * Binds a Ticker backed by the system clock and a CacheFactory. It first installs the metrics
 * module, which supplies the MetricRegistry. The provider reuses the shared CacheFactory.INSTANCE
 * and resets and reinitializes it with the injected registry and ticker, so the factory's state
 * follows the most recently created injector.
 */
package com.torronix.ratpack.cache;

import com.codahale.metrics.MetricRegistry;
import com.github.benmanes.caffeine.cache.Ticker;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.torronix.inject.ApplicationModule;
import com.torronix.ratpack.metrics.MetricsModule;

public final class CacheModule extends ApplicationModule {
  @Override
  protected void configure() {
    install(new MetricsModule());
    bind(Ticker.class).toInstance(Ticker.systemTicker());
    // asEagerSingleton makes the provider run when the injector is created rather than on first
    // use.
    bind(CacheFactory.class).toProvider(CacheFactoryProvider.class).asEagerSingleton();
  }

  @Singleton
  private static final class CacheFactoryProvider implements Provider<CacheFactory> {

    private final MetricRegistry metricRegistry;
    private final Ticker ticker;

    @Inject
    public CacheFactoryProvider(MetricRegistry metricRegistry, Ticker ticker) {
      this.metricRegistry = metricRegistry;
      this.ticker = ticker;
    }

    public CacheFactory createCacheFactory() {
      // the factory is a shared instance; reset it before binding it to this registry and ticker
      CacheFactory cacheFactory = CacheFactory.INSTANCE;
      cacheFactory.reset();
      cacheFactory.initialize(metricRegistry, ticker);
      return cacheFactory;
    }

    @Override
    public CacheFactory get() {
      return createCacheFactory();
    }
  }
}
