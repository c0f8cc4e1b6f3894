/*
 * Resolves a feature's forced state from the server's JSON config, at the path "/feature/" plus
 * the feature key. For example, "feature.darkMode: enabled" yields ENABLED.
 */
package com.torronix.ratpack.feature;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Locale;

import ratpack.server.ServerConfig;

@Singleton
final class ConfigFeatureStateResolver implements FeatureStateResolver {

    private final ServerConfig serverConfig;

    @Inject
    ConfigFeatureStateResolver(ServerConfig serverConfig) {
        this.serverConfig = serverConfig;
    }

    @Override
    public FeatureState stateOf(Class<? extends Feature> feature) {
        var node = featureNode(feature);
        // A missing node yields the DEFAULTED name. Matching ignores case, but text that names no
        // constant makes valueOf throw IllegalArgumentException.
        var value = node.asText(FeatureState.DEFAULTED.name()).toUpperCase(Locale.ROOT);
        return FeatureState.valueOf(value);
    }

    private JsonNode featureNode(Class<? extends Feature> type) {
        return serverConfig.getRootNode().at("/feature/" + Feature.key(type));
    }
}
