/*
 * Finds the state-access object registered in the outermost Gradle build, so a nested build can
 * reach it. It returns null when nothing is registered under the suffixed name, and wraps the
 * object through ClassLoaderAdapter when it came from another class loader.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.classloading.ClassLoaderAdapter;
import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.util.ServiceLookup;

import org.gradle.api.invocation.Gradle;

class BuildStateAccessLocator implements StateAccessLocator {
    private final Gradle gradle;
    private final DevelocityPluginSetup.InitType initType;

    BuildStateAccessLocator(Gradle gradle, DevelocityPluginSetup.InitType initType) {
        this.gradle = gradle;
        this.initType = initType;
    }

    @Override
    public StateAccess locate() {
        Object o = ServiceLookup.of(getBuildRoot()).findByName(initType.withSuffix("develocityStateAccess"));
        if (o == null) {
            return null;
        }
        // A direct cast only works when both sides see the same StateAccess type; an instance
        // defined by another loader would fail the cast with ClassCastException.
        if (DevelocityPluginSetup.class.getClassLoader().equals(o.getClass().getClassLoader())) {
            return (StateAccess) o;
        } else {
            // the state access was loaded by a different class loader
            return ClassLoaderAdapter.adapt(o, StateAccess.class);
        }
    }

    /**
     * Follows getParent until it returns null; for a build nested two levels deep this takes two
     * steps.
     */
    private Gradle getBuildRoot() {
        Gradle root = gradle;
        Gradle parent;
        while ((parent = root.getParent()) != null) {
            root = parent;
        }
        return root;
    }
}
