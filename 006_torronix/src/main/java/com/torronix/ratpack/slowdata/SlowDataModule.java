/*
 * Binds the slow-data decorator and registers the feature, with all editions selected and a
 * selectIf predicate that accepts every input.
 */
package com.torronix.ratpack.slowdata;

import com.google.inject.AbstractModule;
import com.torronix.ratpack.feature.Feature;

public class SlowDataModule extends AbstractModule {

    @Override
    protected void configure() {
        bind(SlowDataFeature.SlowDataDecorator.class);

        Feature.of(SlowDataFeature.class, binder(), s ->
            s
                .none()
                .selectAllEditions()
                .selectIf(m -> true)
                .unrestricted()
        );
    }
}
