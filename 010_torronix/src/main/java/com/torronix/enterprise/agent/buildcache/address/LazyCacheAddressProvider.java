/*
 * Defers choosing between an Edge-aware provider and a direct one until the first address or
 * fallback call, then forwards every call to that single provider. The choice is made through an
 * AtomicInitializer calling createProvider, which subclasses steer with isEdgeEnabled and the two
 * factory methods.
 */
package com.torronix.enterprise.agent.buildcache.address;

import com.torronix.enterprise.agent.buildcache.model.CacheServerAddress;
import com.torronix.scan.agent.transport.http.RequestAddress;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.concurrent.AtomicInitializer;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.lang3.concurrent.ConcurrentException;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resolves the address to the build cache server.
 * <p>
 * This class is thread safe.
 */
public abstract class LazyCacheAddressProvider implements CacheAddressProvider {

    private static final Logger logger = LoggerFactory.getLogger(LazyCacheAddressProvider.class);

    /**
     * Under concurrent first calls AtomicInitializer may run createProvider more than once,
     * keeping only one result, so the factory methods can be called repeatedly.
     */
    private final transient AtomicInitializer<CacheAddressProvider> provider = AtomicInitializer
        .<CacheAddressProvider>builder()
        .setInitializer(this::createProvider)
        .get();

    protected LazyCacheAddressProvider() {
    }

    protected abstract boolean isEdgeEnabled();

    protected abstract EdgeCacheAddressProvider createEdgeProvider();

    protected abstract RequestAddress createRequestAddress();

    private CacheAddressProvider createProvider() {
        // If creating the Edge provider throws, for instance when the check-in gave no usable
        // Edge, the failure is logged and the direct provider is used instead.
        if (isEdgeEnabled()) {
            try {
                return createEdgeProvider();
            } catch (Exception e) {
                logger.warn("Failed to create Edge-aware resolver", e);
            }
        }
        return new DirectCacheAddressProvider(createRequestAddress());
    }

    public CacheServerAddress resolveAddress() {
        try {
            // ConcurrentException from initialization becomes a RuntimeException; exceptions from
            // the delegate's get, such as EdgeSelectionException, pass through unchanged.
            return provider.get().get();
        } catch (ConcurrentException e) {
            throw new RuntimeException("Failed to resolve the build cache server address", e);
        }
    }

    @Override
    public boolean tryFallback(URI failedCacheServerUri, Exception fallbackCauseException) {
        try {
            return provider.get().tryFallback(failedCacheServerUri, fallbackCauseException);
        } catch (ConcurrentException e) {
            // An initialization failure here means no fallback rather than an exception.
            logger.info("Failed to initialize cache address provider", e);
            return false;
        }
    }

    @Override
    public boolean isFallbackAvailable() {
        try {
            return provider.get().isFallbackAvailable();
        } catch (ConcurrentException e) {
            logger.info("Failed to initialize cache address provider", e);
            return false;
        }
    }

    @Override
    public CacheServerAddress get() {
        return resolveAddress();
    }
}
