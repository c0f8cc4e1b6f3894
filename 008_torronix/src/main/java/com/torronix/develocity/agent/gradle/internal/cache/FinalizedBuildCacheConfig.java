/*
 * Bundles every setting the remote cache needs once resolution is done: the Develocity server
 * address, the resolver for the cache endpoint, transport switches, proxies and headers,
 * credentials, client option and shared state. It only stores what its constructor is given, in
 * final package-private fields that are read directly; the values are worked out by its callers.
 */
package com.torronix.develocity.agent.gradle.internal.cache;

import com.torronix.develocity.agent.gradle.buildcache.DevelocityBuildCache;
import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.enterprise.java.result.Result;
import com.torronix.scan.agent.common.connection.ClientOption;
import com.torronix.scan.agent.common.connection.NetworkSettings;
import com.torronix.scan.agent.common.connection.RequestSettings;
import com.torronix.scan.agent.common.connection.ServerAddress;

import java.util.Optional;

/**
 * The remote cache's settings once resolved against the develocity extension.
 */
final class FinalizedBuildCacheConfig {

    final ServerAddress develocityServerAddress;
    final BuildCacheResolver resolver;
    final boolean allowInsecureProtocol;
    final boolean allowUntrustedServer;
    final boolean useExpectContinue;
    final NetworkSettings networkSettings;
    final RequestSettings requestSettings;
    /**
     * Optional and Result together give three cases: absent, a String on the left, or a username
     * and password on the right.
     */
    final Optional<Result<String, DevelocityBuildCache.UsernameAndPassword>> credentials;
    /**
     * Empty when no client option was resolved.
     */
    final Optional<ClientOption> clientOption;
    final StateAccess stateAccess;

    /**
     * Assigns each argument as given, with no checks or copies; the parameters follow the field
     * order.
     */
    FinalizedBuildCacheConfig(
        ServerAddress develocityServerAddress,
        BuildCacheResolver resolver,
        boolean allowInsecureProtocol,
        boolean allowUntrustedServer,
        boolean useExpectContinue,
        NetworkSettings networkSettings,
        RequestSettings requestSettings,
        Optional<Result<String, DevelocityBuildCache.UsernameAndPassword>> credentials,
        Optional<ClientOption> clientOption,
        StateAccess stateAccess
    ) {
        this.develocityServerAddress = develocityServerAddress;
        this.resolver = resolver;
        this.allowInsecureProtocol = allowInsecureProtocol;
        this.allowUntrustedServer = allowUntrustedServer;
        this.useExpectContinue = useExpectContinue;
        this.networkSettings = networkSettings;
        this.requestSettings = requestSettings;
        this.credentials = credentials;
        this.clientOption = clientOption;
        this.stateAccess = stateAccess;
    }
}
