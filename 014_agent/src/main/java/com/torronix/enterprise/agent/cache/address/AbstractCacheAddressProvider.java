/*
 * Picks, once and lazily, which cache address provider to use and forwards every call to it. The
 * first call to getCacheAddress, onFailure, canFallBack or get builds the delegate. It is an
 * Edge-aware provider when the subclass reports it enabled and its creation succeeds, and
 * otherwise a legacy provider over the subclass's endpoint address. Subclasses supply the
 * enablement flag and both factories.
 */
package com.torronix.enterprise.agent.cache.address;

import com.torronix.enterprise.agent.cache.model.ResolvedCacheAddress;
import com.torronix.maven.extension.internal.dep.org.apache.commons.lang3.concurrent.AtomicInitializer;
import com.torronix.maven.extension.internal.dep.org.apache.commons.lang3.concurrent.ConcurrentException;
import com.torronix.scan.agent.common.server.EndpointAddress;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractCacheAddressProvider implements CacheAddressProvider {
    private static final Logger logger = LoggerFactory.getLogger(AbstractCacheAddressProvider.class);

    /**
     * Holds the delegate; createResolver runs only on the first get(), not while this object is
     * being constructed.
     */
    private final transient AtomicInitializer<CacheAddressProvider> resolver = AtomicInitializer.<CacheAddressProvider>builder()
            .setInitializer(this::createResolver)
            .get();

    protected AbstractCacheAddressProvider() {
    }

    protected abstract boolean isEnabled();

    protected abstract EdgeCacheAddressProvider createEdgeResolver();

    protected abstract EndpointAddress createLegacyResolver();

    /**
     * An exception from the Edge factory is logged and swallowed, so a failing Edge setup degrades
     * to the legacy provider instead of propagating.
     */
    private CacheAddressProvider createResolver() {
        if (isEnabled()) {
            try {
                return createEdgeResolver();
            } catch (Exception e) {
                logger.warn("Failed to create Edge-aware resolver", e);
            }
        }

        return new LegacyCacheAddressProvider(createLegacyResolver());
    }

    /**
     * An initialization failure is rethrown unchecked here, unlike onFailure and canFallBack,
     * which log it and answer false.
     */
    public ResolvedCacheAddress getCacheAddress() {
        try {
            return (ResolvedCacheAddress) resolver.get().get();
        } catch (ConcurrentException e) {
            throw new RuntimeException("Failed to resolve the build cache server address", e);
        }
    }

    @Override
    public boolean onFailure(URI cacheTarget, Exception cause) {
        try {
            return resolver.get().onFailure(cacheTarget, cause);
        } catch (ConcurrentException e) {
            logger.info("Failed to initialize cache address provider", e);
            return false;
        }
    }

    @Override
    public boolean canFallBack() {
        try {
            return resolver.get().canFallBack();
        } catch (ConcurrentException e) {
            logger.info("Failed to initialize cache address provider", e);
            return false;
        }
    }

    @Override
    public Object get() {
        return getCacheAddress();
    }
}
