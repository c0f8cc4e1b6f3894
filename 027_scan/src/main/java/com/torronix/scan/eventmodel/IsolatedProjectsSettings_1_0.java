/*
 * Immutable event with one boolean, which Jackson builds through the constructor.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Whether isolated projects is on for the build.
 */
@GradleVersion(since = "8.5")
@PluginVersion(since = "3.16")
public class IsolatedProjectsSettings_1_0 implements EventData {

    /**
     * This is a primitive, so the event always carries true or false and never null.
     */
    public final boolean isolatedProjects;

    @JsonCreator
    public IsolatedProjectsSettings_1_0(final boolean isolatedProjects) {
        this.isolatedProjects = isolatedProjects;
    }

    @Override
    public String toString() {
        return "IsolatedProjectsSettings_1_0{" +
            "isolatedProjects=" + isolatedProjects +
            '}';
    }
}
