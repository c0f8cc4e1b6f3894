/*
 * Holds the per-request sending settings made through Builder, whose fields start at 3 retries, a
 * 30 second timeout, TLS required, no proxies, no headers and a listener that does nothing. The
 * constructor copies the builder's proxies and headers into unmodifiable collections, so a builder
 * changed after build does not alter policies it already made.
 */
package com.torronix.scan.client.http.request;

import com.torronix.scan.client.http.ConnectionSpec;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

/**
 * How one request is sent: retries on network errors, TLS checking, proxies, read timeout and
 * headers.
 */
public final class RetryPolicy {

    public final int retries;
    public final Listener listener;
    public final List<ProxySettings> proxies;
    public final boolean sslRequired;
    public final Duration timeout;
    public final Map<String, String> headers;

    private RetryPolicy(Builder b) {
        this.retries = b.retries;
        this.listener = b.listener;
        this.proxies = Collections.unmodifiableList(new ArrayList<>(b.proxies));
        this.sslRequired = b.sslRequired;
        this.timeout = b.timeout;
        this.headers = Collections.unmodifiableMap(new LinkedHashMap<>(b.headers));
    }

    /**
     * Applies configurer to a fresh builder and builds from whatever builder it returns, so the
     * operator must return a builder, usually the same one, and not null.
     */
    public static RetryPolicy configure(UnaryOperator<Builder> configurer) {
        return new RetryPolicy(configurer.apply(new Builder()));
    }

    public static Builder builder() {
        return new Builder();
    }

    public interface Listener {
        void onRetry(Exception cause, int retriesRemaining);
    }

    public static final class Builder {
        private int retries = 3;
        private Listener listener = (cause, remaining) -> {
        };
        private List<ProxySettings> proxies = new ArrayList<>();
        private boolean sslRequired = true;
        private Duration timeout = Duration.ofSeconds(30);
        private final Map<String, String> headers = new LinkedHashMap<>();

        /**
         * Replaces any proxies set earlier but merges headers: spec headers overwrite earlier ones
         * of the same name, and header calls made afterwards overwrite them in turn; sslRequired
         * becomes the negation of allowUntrusted.
         */
        public Builder connectionSpec(ConnectionSpec spec) {
            this.proxies = new ArrayList<>(spec.proxies);
            this.sslRequired = !spec.allowUntrusted;
            this.headers.putAll(spec.headers);
            return this;
        }

        public Builder onRetry(Listener listener) {
            this.listener = listener;
            return this;
        }

        public Builder retries(int retries) {
            this.retries = retries;
            return this;
        }

        public Builder timeout(Duration timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder sslRequired(boolean sslRequired) {
            this.sslRequired = sslRequired;
            return this;
        }

        /**
         * Insertion order is kept; a repeated name keeps its first position but takes the latest
         * value.
         */
        public Builder header(String name, String value) {
            headers.put(name, value);
            return this;
        }

        /**
         * Sets the same field as timeout; whichever of the two is called last wins.
         */
        public Builder readTimeout(Duration timeout) {
            return timeout(timeout);
        }

        public RetryPolicy build() {
            return new RetryPolicy(this);
        }
    }
}
