/*
 * Turns a request's client address into a normalized IP string and caches the result for each raw
 * address string. resolve reads the raw value with SecurityHeaders.clientAddress. On a cache miss,
 * parseIp keeps the first comma-separated entry, drops any '%' suffix, and lets Guava parse and
 * re-format the address. Input that cannot be parsed gives an empty Optional, and that empty
 * result is cached the same way a success is.
 */
package com.torronix.ratpack.support2;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.net.InetAddresses;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.net.InetAddress;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.handling.Context;

import com.torronix.ratpack.http.SecurityHeaders;

@Singleton
public final class ClientIpResolver {

    private static final Logger LOG = LoggerFactory.getLogger(ClientIpResolver.class);

    /**
     * Keyed by the raw address string. The values are Optionals so that failed parses are
     * remembered too, instead of being parsed and logged again.
     */
    private final Cache<String, Optional<String>> cache;

    @Inject
    public ClientIpResolver() {
        // Limited to 10,000 entries, and Caffeine evicts entries beyond that, so many distinct raw
        // values do not make the cache grow without bound.
        this(Caffeine.newBuilder()
                .maximumSize(10_000)
                .build());
    }

    public ClientIpResolver(Cache<String, Optional<String>> cache) {
        this.cache = cache;
    }

    public Optional<String> resolve(Context ctx) {
        String key = SecurityHeaders.clientAddress(ctx);
        // A null raw address returns empty without touching the cache. Otherwise the cached
        // Optional is returned as it is, so an empty entry flattens to empty.
        return Optional.ofNullable(key).flatMap(keyValue -> cache.get(key, ClientIpResolver::parseIp));
    }

    @VisibleForTesting
    static Optional<String> parseIp(String src) {
        if (src == null) {
            return Optional.empty();
        }
        src = src.split(",", 2)[0];
        try {
            // forString parses address literals only and does no DNS lookup. toAddrString then
            // normalizes the text, e.g. "2001:DB8:0:0::1" becomes "2001:db8::1".
            InetAddress inetAddress = InetAddresses.forString(stripZoneId(src));
            String addrString = InetAddresses.toAddrString(inetAddress);
            return Optional.of(addrString);
        } catch (IllegalArgumentException e) {
            LOG.warn("Couldn't parse [{}] as an ip address", src);
            return Optional.empty();
        }
    }

    /**
     * Cuts the string at the first '%', e.g. "fe80::1%eth0" becomes "fe80::1".
     */
    private static String stripZoneId(String src) {
        int place = src.indexOf('%');
        return (place != -1)
                ? src.substring(0, place)
                : src;
    }
}
