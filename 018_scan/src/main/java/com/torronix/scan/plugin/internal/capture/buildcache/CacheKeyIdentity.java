/*
 * Serves as the key type in the cache key id mapper that the pack and unpack listeners use,
 * pairing a cache key string with an operation id.
 */
package com.torronix.scan.plugin.internal.capture.buildcache;

// Equality rests on the operation identity alone; the cache key only travels along.
final class CacheKeyIdentity {

    final String cacheKey;

    private final Object identity;

    CacheKeyIdentity(String cacheKey, Object identity) {
        this.cacheKey = cacheKey;
        this.identity = identity;
    }

    @Override
    @SuppressWarnings("PMD.SimplifyBooleanReturns")
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CacheKeyIdentity that = (CacheKeyIdentity) o;
        // Two operations with the same cache key stay separate entries, because only identity is
        // compared. A null identity would throw here and in hashCode.
        return identity.equals(that.identity);
    }

    @Override
    public final int hashCode() {
        return identity.hashCode();
    }
}
