package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.configuration.ConfigurationParentRef_1_0;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

/**
 * Event recorded when a task starts executing: its id, which its finished event repeats, the build
 * and path it has there, its implementation class and the operation it was started in.
 */
@GradleVersion(since = "2.0")
@PluginVersion(since = "3.0")
public class TaskStarted_1_6 implements EventData {

    public final long id;
    public final String buildPath;
    public final String path;
    public final String className;

    @Nullable
    public final ConfigurationParentRef_1_0 parent;

    @JsonCreator
    public TaskStarted_1_6(@HashId long id, String buildPath, String path, String className, @Nullable ConfigurationParentRef_1_0 parent) {
        this.id = id;
        this.buildPath = checkNotNull(buildPath);
        this.path = checkNotNull(path);
        this.className = checkNotNull(className);
        this.parent = parent;
    }

    @Override
    public String toString() {
        return "TaskStarted_1_6{" +
            "id=" + id +
            ", buildPath='" + buildPath + '\'' +
            ", path='" + path + '\'' +
            ", className='" + className + '\'' +
            ", parent=" + parent +
            '}';
    }
}
