/*
 * Reads per-request feature overrides from query parameters named "feature." plus the feature key.
 * Each feature's result is cached for the life of this resolver.
 */
package com.torronix.ratpack.feature;

import com.google.common.base.Suppliers;

import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import ratpack.http.Request;

final class RequestFeatureStateResolver implements FeatureStateResolver {

    private final Supplier<Map<String, String>> queryParams;

    private final Map<Class<?>, FeatureState> stateCache = new IdentityHashMap<>();

    RequestFeatureStateResolver(Request request) {
        // The query is parsed once, on first use. If parsing throws IllegalArgumentException, the
        // resolver treats it as having no parameters rather than failing.
        this.queryParams = Suppliers.memoize(() -> {
            try {
                return request.getQueryParams();
            } catch (IllegalArgumentException __) {
                return Map.of();
            }
        });
    }

    @Override
    public FeatureState stateOf(Class<? extends Feature> feature) {
        // The cache is keyed by Class identity, so each feature type is resolved only once per
        // request.
        return stateCache.computeIfAbsent(feature, key -> loadState(feature));
    }

    private FeatureState loadState(Class<? extends Feature> feature) {
        // For example, "?feature.darkMode=disabled" gives DISABLED. A missing or unrecognised
        // value falls through to DEFAULTED instead of throwing.
        String paramName = "feature." + Feature.key(feature);
        String paramVal = queryParams.get().get(paramName);
        if (paramVal != null) {
            try {
                return FeatureState.valueOf(paramVal.toUpperCase(Locale.ROOT));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return FeatureState.DEFAULTED;
    }
}
