/*
 * Gives the application mode and looks up a feature instance by type.
 */
package com.torronix.ratpack.feature;

import com.torronix.ratpack.appmeta.mode.ApplicationMode;

public interface FeatureRegistry {
    ApplicationMode getMetadata();
    <F extends Feature> F getFeature(Class<F> featureType);
}
