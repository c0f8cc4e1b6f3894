/*
 * Digests a CacheKeyIdentity for the load-side id mapper by writing only its cacheKey string; the
 * operation id it also holds is not written.
 */
package com.torronix.scan.plugin.internal.capture.buildcache;

import com.torronix.scan.plugin.internal.id.DigestSink;
import com.torronix.scan.plugin.internal.id.ValueHasher;

final class LoadCacheKeyExtractor implements ValueHasher {

    @Override
    public void hashInto(Object value, DigestSink sink) {
        // Any value that is not a CacheKeyIdentity fails here with ClassCastException.
        CacheKeyIdentity hash = (CacheKeyIdentity) value;

        sink.putString(hash.cacheKey);
    }
}
