/*
 * Creates feature instances: ofConf builds configurable features through a builder, and
 * createFeature builds them from a spec.
 */
package com.torronix.ratpack.feature;

import java.util.function.Consumer;

public interface FeatureCreator {
    <C, T extends ConfigurableFeature<C>> T ofConf(Class<T> type, Consumer<? super FeatureBuilder<C>> conf);

    <T extends Feature> T createFeature(Class<T> type, Consumer<? super FeatureSpec> conf);
}
