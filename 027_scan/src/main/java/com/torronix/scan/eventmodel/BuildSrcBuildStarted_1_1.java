package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.configuration.ConfigurationParentRef_1_0;

/**
 * A buildSrc build started: its id, its build's path and, if any, the configuration it runs in.
 */
public class BuildSrcBuildStarted_1_1 implements EventData {

    public final long id;

    public final String buildPath;

    public final ConfigurationParentRef_1_0 parent;

    @JsonCreator
    public BuildSrcBuildStarted_1_1(@HashId long id, String buildPath, ConfigurationParentRef_1_0 parent) {
        this.id = id;
        this.buildPath = buildPath;
        this.parent = parent;
    }

    @Override
    public String toString() {
        return "BuildSrcBuildStarted_1_1{" + "id=" + id + ", buildPath='" + buildPath + '\'' + ", parent=" + parent + '}';
    }
}
