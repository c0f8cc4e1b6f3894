/*
 * Maps a feature type to its FeatureState, taken from config or from request parameters.
 */
package com.torronix.ratpack.feature;

interface FeatureStateResolver {

    FeatureState stateOf(Class<? extends Feature> feature);

}
