/*
 * Chooses the cache endpoint that the build cache client talks to, and acts as a Supplier so the
 * choice is made each time get is called. When no build-cache-specific address is configured and a
 * check-in to the Develocity server has been attempted, the check-in result decides: its edge node
 * if it has one, otherwise its server. In every other case a configured build cache address wins
 * over the Develocity server address, and the configured path is appended, defaulting to "cache".
 * getServerAddress and getCachePath report only this configured choice and never consult the
 * check-in.
 */
package com.torronix.develocity.agent.gradle.internal.cache;

import com.torronix.develocity.agent.gradle.internal.BuildAgentCheckInStateAccess;
import com.torronix.enterprise.agent.checkin.CacheConfigException;
import com.torronix.enterprise.agent.checkin.CheckInResult;
import com.torronix.enterprise.java.outcome.Outcomes;
import com.torronix.scan.agent.common.connection.CacheFactory;
import com.torronix.scan.agent.common.connection.ServerAddress;

import java.io.Serializable;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

final class BuildCacheResolver implements Supplier<CacheFactory> {

    private final BuildAgentCheckInStateAccess checkInStateAccess;
    private final ServerAddress develocityServerAddress;
    private final ServerAddress buildCacheServerAddress;
    private final String cachePath;


    BuildCacheResolver(BuildAgentCheckInStateAccess checkInResultAccess,
                       ServerAddress configuredDevelocityServerAddress, ServerAddress configuredBuildCacheAddress, String configuredPath) {
        this.checkInStateAccess = checkInResultAccess;
        this.develocityServerAddress = configuredDevelocityServerAddress;
        this.buildCacheServerAddress = configuredBuildCacheAddress;
        this.cachePath = configuredPath;
    }

    public CacheFactory resolveCache() {
        // An explicitly configured build cache address always bypasses the check-in result, even
        // when a check-in was attempted.
        if (buildCacheServerAddress == null && checkInStateAccess.isCheckInAttempted()) {
            try {
                return resolveCheckedInCache();
            } catch (CacheConfigException e) {
                // On a cache configuration failure the exception still carries a check-in result,
                // and its server address, never the edge node, is used as the fallback.
                return e.getCheckInResult().getServerAddress().resolvePath("cache");
            }
        } else {
            return resolveDefaultCache();
        }
    }

    private CacheFactory resolveDefaultCache() {
        // Example: with no build cache address and cachePath null, this yields the Develocity
        // server address resolved with "cache".
        return selectServerAddress(develocityServerAddress, buildCacheServerAddress)
            .resolve(Optional.ofNullable(cachePath)
                .orElse("cache"));
    }

    private CacheFactory resolveCheckedInCache() throws CacheConfigException {
        return Outcomes.mapOrThrow(checkInStateAccess.resolveCheckInResult(),
            (Function<CheckInResult, CacheFactory> & Serializable) checkInResult -> {
                if (checkInResult.hasEdgeNode()) {
                    return checkInResult.getEdgeNodeAddress().resolvePath("cache");
                } else {
                    return checkInResult.getServerAddress().resolvePath("cache");
                }
            });
    }

    private static ServerAddress selectServerAddress(
        ServerAddress develocityServerAddress,
        ServerAddress buildCacheSpecificServerAddress
    ) {
        return Optional.ofNullable(buildCacheSpecificServerAddress)
            .orElseGet((Supplier<ServerAddress> & Serializable) () -> {
                // Reached only when no build cache address is configured, so an empty Develocity
                // address leaves no endpoint and the call fails fast.
                if (develocityServerAddress.isEmpty()) {
                    throw new IllegalStateException("Cannot use Develocity build cache client without specifying Develocity server address.");
                }
                return develocityServerAddress;
            });
    }

    ServerAddress getServerAddress() {
        return selectServerAddress(develocityServerAddress, buildCacheServerAddress);
    }

    String getCachePath() {
        return Optional.ofNullable(cachePath)
            .orElse("cache");
    }

    @Override
    public CacheFactory get() {
        return resolveCache();
    }

}
