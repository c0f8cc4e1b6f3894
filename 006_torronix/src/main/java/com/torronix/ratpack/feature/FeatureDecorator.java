/*
 * Holds one contributed rule set for a configurable feature's builder; keyOf fills both type
 * arguments from the feature class, so registration and lookup share one Guice key.
 */
package com.torronix.ratpack.feature;

import com.google.common.reflect.TypeParameter;
import com.google.common.reflect.TypeToken;
import com.google.inject.Key;

interface FeatureDecorator<C, T extends ConfigurableFeature<C>> {

    static <C, F extends ConfigurableFeature<C>> Key<FeatureDecorator<C, F>> keyOf(Class<F> type) {
        return (Key<FeatureDecorator<C, F>>) Key.get(new TypeToken<FeatureDecorator<C, F>>() {
        }.where(new TypeParameter<F>() {
        }, type).where(new TypeParameter<C>() {
        }, FeatureFactory.configTypeOf(type)).getType());
    }

    void decorate(FeatureBuilder<C> spec);

}
