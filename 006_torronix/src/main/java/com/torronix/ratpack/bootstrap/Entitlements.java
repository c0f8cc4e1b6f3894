/*
 * Holds a set of entitlement names and answers membership checks; AppLauncher uses it to decide
 * which feature system properties pass through and whether each feature's spec is reset. The set
 * is kept as given, and the no-argument form grants nothing.
 */
package com.torronix.ratpack.bootstrap;

import com.google.common.base.MoreObjects;

import java.util.Collections;
import java.util.Set;

@SuppressWarnings("SameParameterValue")
public final class Entitlements {

    public static final String UNSTABLE_FEATURES = "unstable_features";

    private final Set<String> entitlements;

    public Entitlements() {
        this(Collections.emptySet());
    }

    public Entitlements(Set<String> entitlements) {
        this.entitlements = entitlements;
    }

    public boolean hasEntitlement(String entitlement) {
        return entitlements.contains(entitlement);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("entitlements", entitlements)
            .toString();
    }
}
