/*
 * Derives Gradle providers for single settings from one shared provider of StateAccess.State, each
 * through a serializable transformer. Most go through ProviderHelper.mapOrCompute. The server URL
 * is mapped in two stages, first to its string and then parsed into a URI. The boolean setting
 * falls back to false, and user options are built from a list of arguments.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.support.ProviderHelper;
import com.torronix.enterprise.testacceleration.client.connector.UserOptions;

import java.io.Serializable;
import java.net.URI;
import java.util.List;

import org.gradle.api.Transformer;
import org.gradle.api.provider.Provider;

public class StateAccessProviders {

    public static Provider<URI> serverUriProvider(ProviderHelper providerApi, Provider<StateAccess.State> stateAccess) {
        // The first stage extracts the URL string, and the second turns it into a URI, so a null
        // string never reaches URI.create.
        Provider<String> uriStringProvider = providerApi.mapOrCompute(stateAccess, (Transformer<String, StateAccess.State> & Serializable) StateAccess.State::serverUrl);
        return providerApi.mapOrCompute(uriStringProvider, (Transformer<URI, String> & Serializable) StateAccessProviders::parseUri);
    }

    public static Provider<String> stringProvider(ProviderHelper providerApi, Provider<StateAccess.State> stateAccess) {
        return providerApi.mapOrCompute(stateAccess, (Transformer<String, StateAccess.State> & Serializable) StateAccess.State::stringSetting);
    }

    public static Provider<Boolean> booleanProvider(ProviderHelper providerApi, Provider<StateAccess.State> stateAccess) {
        // Unlike the other methods, this maps with plain Provider.map and then asks
        // ProviderHelper.orValue for false when no value results.
        return providerApi.orValue(stateAccess.map((Transformer<Boolean, StateAccess.State> & Serializable) StateAccess.State::booleanSetting), false);
    }

    public static Provider<UserOptions> userOptionsProvider(ProviderHelper providerApi, Provider<StateAccess.State> stateAccess) {
        // The arguments list is extracted first, and UserOptions.fromArguments is applied to it
        // with a plain map.
        return providerApi.mapOrCompute(stateAccess, (Transformer<List<String>, StateAccess.State> & Serializable) StateAccess.State::userOptions)
            .map((Transformer<UserOptions, List<String>> & Serializable) UserOptions::fromArguments);
    }

    private static URI parseUri(String str) {
        // A null string yields a null URI. URI.create throws IllegalArgumentException for text
        // that violates URI syntax.
        return str == null ? null : URI.create(str);
    }

}
