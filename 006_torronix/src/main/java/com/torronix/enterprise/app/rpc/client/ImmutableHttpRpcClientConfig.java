/*
 * Copies each value of a source HttpRpcClientConfig into final fields once, at build time, and
 * creates the SSL context lazily from the interface's default sslContext(). The Builder starts
 * from an anonymous config that overrides nothing, so build() without from() yields the interface
 * defaults. from() replaces that source, and build() or buildValue() reads it.
 */
package com.torronix.enterprise.app.rpc.client;

import io.netty.handler.ssl.SslContext;

import java.time.Duration;

/**
 * Immutable implementation of {@link HttpRpcClientConfig}: the values of the config given to the
 * builder's from(), else the interface defaults. The SSL context is created once, on first use.
 */
public final class ImmutableHttpRpcClientConfig implements HttpRpcClientConfig {

    private final int connectionPoolSize;
    private final Duration idleTimeout;
    private final Duration connectTimeout;
    private final Duration requestTimeout;
    private final int maxContentLength;
    private final boolean trustAllCertificates;
    private final String sessionTokenHeader;
    /**
     * Set once under the lock and read without it; volatile makes a context published by one
     * thread visible to threads that skip the lock.
     */
    private volatile SslContext sslContext;

    /**
     * Each accessor of the source is called once here, and the source itself is not kept.
     */
    private ImmutableHttpRpcClientConfig(HttpRpcClientConfig source) {
        this.connectionPoolSize = source.connectionPoolSize();
        this.idleTimeout = source.idleTimeout();
        this.connectTimeout = source.connectTimeout();
        this.requestTimeout = source.requestTimeout();
        this.maxContentLength = source.maxContentLength();
        this.trustAllCertificates = source.trustAllCertificates();
        this.sessionTokenHeader = source.sessionTokenHeader();
    }

    @Override
    public int connectionPoolSize() {
        return connectionPoolSize;
    }

    @Override
    public Duration idleTimeout() {
        return idleTimeout;
    }

    @Override
    public Duration connectTimeout() {
        return connectTimeout;
    }

    @Override
    public Duration requestTimeout() {
        return requestTimeout;
    }

    @Override
    public int maxContentLength() {
        return maxContentLength;
    }

    @Override
    public boolean trustAllCertificates() {
        return trustAllCertificates;
    }

    @Override
    public String sessionTokenHeader() {
        return sessionTokenHeader;
    }

    @Override
    public SslContext sslContext() {
        // Double-checked locking: the volatile field is read once into a local, and only a null
        // seen there enters the lock. The field is checked again inside, so two racing callers
        // create one context.
        SslContext context = sslContext;
        if (context == null) {
            synchronized (this) {
                if (sslContext == null) {
                    // Calls the interface's default implementation on this instance.
                    sslContext = HttpRpcClientConfig.super.sslContext();
                }
                context = sslContext;
            }
        }
        return context;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder implements HttpRpcClientConfig.ConfigCustomizer {
        /**
         * Every getter falls back to its interface default.
         */
        private HttpRpcClientConfig source = new HttpRpcClientConfig() {
        };

        private Builder() {
        }

        /**
         * Replaces any earlier source, so the last call wins; nothing is read until build().
         */
        public Builder from(HttpRpcClientConfig config) {
            this.source = config;
            return this;
        }

        public ImmutableHttpRpcClientConfig build() {
            return new ImmutableHttpRpcClientConfig(source);
        }

        @Override
        public ImmutableHttpRpcClientConfig buildValue() {
            return build();
        }
    }
}
