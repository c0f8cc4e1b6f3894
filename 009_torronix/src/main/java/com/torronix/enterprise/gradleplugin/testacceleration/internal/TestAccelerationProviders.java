/*
 * Builds lazy providers for test acceleration settings by mapping an optional state access
 * provider, so each value is read only when its provider is queried. Most settings go through
 * ProviderSupport.map. untrustedServerAllowed instead picks between orElse and a hand-written
 * provider, depending on whether orElse is available in the running Gradle.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal;

import com.torronix.enterprise.gradleplugin.testacceleration.internal.support.AccelerationFeatures;
import com.torronix.enterprise.gradleplugin.testacceleration.internal.support.ProviderSupport;
import com.torronix.enterprise.testacceleration.client.connector.UserOptions;
import com.torronix.scan.plugin.internal.StateAccess;

import java.net.URI;
import java.util.Map;

import org.gradle.api.Transformer;
import org.gradle.api.provider.Provider;
import org.gradle.api.provider.ProviderFactory;

public class TestAccelerationProviders {
    public static Provider<URI> serverUri(
        ProviderFactory providerFactory,
        Provider<StateAccess.TestAccelerationAccess> stateAccess
    ) {
        Provider<String> buildId = ProviderSupport.map(providerFactory, stateAccess, StateAccess.TestAccelerationAccess::getBuildId);
        // Uses two mapping steps: the state's build id string becomes a URI, and toUri passes a
        // null string through as null.
        return ProviderSupport.map(providerFactory, buildId, TestAccelerationProviders::toUri);
    }

    public static Provider<String> projectId(
        ProviderFactory providerFactory,
        Provider<StateAccess.TestAccelerationAccess> stateAccess
    ) {
        return ProviderSupport.map(providerFactory, stateAccess, StateAccess.TestAccelerationAccess::getProjectId);
    }

    public static Provider<Boolean> untrustedServerAllowed(
        ProviderFactory providerFactory,
        Provider<StateAccess.TestAccelerationAccess> stateAccess
    ) {
        Transformer<Boolean, StateAccess.TestAccelerationAccess> transformer = StateAccess.TestAccelerationAccess::isConnected;
        Provider<Boolean> newProperty = stateAccess
            .<Boolean>map(transformer);
        // With orElse available, an absent state access yields false. Otherwise the same fallback
        // is written out with providerFactory.provider, which checks presence each time the value
        // is queried.
        if (AccelerationFeatures.isProviderOrElseAvailable()) {
            return newProperty.orElse(false);
        } else {
            return providerFactory.provider(() -> {
                if (stateAccess.isPresent()) {
                    return transformer.transform(stateAccess.get());
                } else {
                    return false;
                }
            });
        }
    }

    public static Provider<UserOptions> userOptions(
        ProviderFactory providerFactory,
        Provider<StateAccess.TestAccelerationAccess> stateAccess
    ) {
        Provider<Map> buildId = ProviderSupport.map(providerFactory, stateAccess, StateAccess.TestAccelerationAccess::getAttributes);
        // The attributes map is turned into UserOptions only when the provider is queried.
        return buildId.map(UserOptions::of);
    }

    private static URI toUri(String url) {
        // URI.create throws IllegalArgumentException for a malformed string.
        return url == null ? null : URI.create(url);
    }
}
