/*
 * Describes the fluent contract used to decide when a feature is enabled. Each method returns a
 * FeatureSpec, so calls can be chained. Conditions can be built from registry predicates,
 * environment and visibility selections, other features (enable, disable, only, exclude, require)
 * or an arbitrary mode function. Feature.of and Feature.decorate pass consumers of this type.
 */
package com.torronix.ratpack.feature;

import java.util.function.Function;
import java.util.function.Predicate;

import com.torronix.ratpack.appmeta.mode.ApplicationMode;
import com.torronix.ratpack.appmeta.mode.Environment;
import com.torronix.ratpack.appmeta.mode.Visibility;

public interface FeatureSpec {
    FeatureSpec filter(Predicate<? super FeatureRegistry> predicate);

    default FeatureSpec all(
    ) {
        // A filter whose predicate accepts every registry.
        return this.filter((__) -> true);
    }

    default FeatureSpec none(
    ) {
        // A filter whose predicate rejects every registry.
        return this.filter((__) -> false);
    }

    FeatureSpec reset(
    );

    FeatureSpec useDefaults(
    );

    FeatureSpec selectEditionChannel(
        Environment environment, Visibility visibility
    );

    FeatureSpec selectEditions(
        Environment... environments
    );

    FeatureSpec selectChannels(
        Visibility... visibilities
    );

    default FeatureSpec selectAllEditions(
    ) {
        // Passes every Environment constant, so adding a new constant widens this selection
        // automatically.
        return this.selectEditions(Environment.values());
    }

    FeatureSpec filterEditionChannel(
        Environment environment, Visibility visibility
    );

    FeatureSpec selectEdition(
        Environment environment
    );

    FeatureSpec selectChannel(
        Visibility visibility
    );

    FeatureSpec disable(
        Class<? extends Feature> feature
    );

    FeatureSpec enable(
        Class<? extends Feature> feature
    );

    FeatureSpec only(
        Class<? extends Feature> feature
    );

    FeatureSpec exclude(
        Class<? extends Feature> feature
    );

    FeatureSpec selectIf(
        Function<? super ApplicationMode, Boolean> condition
    );

    FeatureSpec unrestricted(
    );

    FeatureSpec requireFeature(
        Class<? extends Feature> feature
    );
}
