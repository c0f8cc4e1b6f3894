/*
 * Changes a feature's spec, bound in Guice under a key made separately for each feature class.
 */
package com.torronix.ratpack.feature;

import com.google.common.reflect.TypeParameter;
import com.google.common.reflect.TypeToken;
import com.google.inject.Key;

interface FeatureDecorator2<T extends Feature> {
    /**
     * Puts the given class into the type parameter, so each feature class, such as F1 and F2, gets
     * its own Guice key.
     */
    static <F extends Feature> Key<FeatureDecorator2<F>> keyFor(Class<F> type) {
        return (Key<FeatureDecorator2<F>>) Key.get(new TypeToken<FeatureDecorator2<F>>() {
        }.where(new TypeParameter<F>() {
        }, type).getType());
    }

    void decorate(FeatureSpec spec);
}
