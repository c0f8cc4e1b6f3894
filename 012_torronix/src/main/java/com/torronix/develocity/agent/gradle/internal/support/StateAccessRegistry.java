package com.torronix.develocity.agent.gradle.internal.support;

import com.torronix.develocity.agent.gradle.internal.StateAccess;

import org.gradle.api.invocation.Gradle;
import org.gradle.api.plugins.ExtensionAware;
import org.gradle.api.plugins.ExtraPropertiesExtension;

/**
 * The state accesses of one build, by name, kept on the build's Gradle object so that tasks and
 * other builds of the tree find them.
 */
public final class StateAccessRegistry {

    private final ExtraPropertiesExtension properties;

    private StateAccessRegistry(ExtraPropertiesExtension properties) {
        this.properties = properties;
    }

    public static StateAccessRegistry forGradle(Gradle gradle) {
        return new StateAccessRegistry(((ExtensionAware) gradle).getExtensions().getExtraProperties());
    }

    public void add(String name, StateAccess stateAccess) {
        properties.set(name, stateAccess);
    }

    public StateAccess find(String name) {
        return properties.has(name) ? (StateAccess) properties.get(name) : null;
    }
}
