/*
 * Combines the fallback contract with a supplier of the cache server address, and decides which
 * server address a build cache client talks to.
 */
package com.torronix.enterprise.agent.buildcache.address;

import com.torronix.enterprise.agent.buildcache.model.CacheServerAddress;
import com.torronix.scan.agent.transport.http.ServerAddress;

import java.util.Optional;
import java.util.function.Supplier;

public interface CacheAddressProvider extends CacheAddressFallback, Supplier<CacheServerAddress> {

    /**
     * A non-null build-cache-specific address always wins; only when it is null is the Develocity
     * address used, and an unspecified one then throws IllegalStateException.
     */
    static ServerAddress selectServerAddress(ServerAddress develocityServerAddress, ServerAddress buildCacheSpecificServerAddress) {
        return Optional.ofNullable(buildCacheSpecificServerAddress)
            .orElseGet(() -> {
                if (develocityServerAddress.isUnspecified()) {
                    throw new IllegalStateException("Cannot use Develocity build cache client without specifying Develocity server address.");
                }
                return develocityServerAddress;
            });
    }
}
