/*
 * Lists the states a feature can be forced into. Both resolvers return DEFAULTED when nothing is
 * set.
 */
package com.torronix.ratpack.feature;

public enum FeatureState {

    DEFAULTED,
    ENABLED,
    DISABLED;

}
