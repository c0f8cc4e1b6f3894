package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.configuration.ConfigurationParentRef_1_0;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

/**
 * Event recorded when a registered task is created: its id, which TaskRealizationFinished_1_0
 * repeats, whether it was created eagerly or replaces another, and the operation it was created in.
 */
@GradleVersion(since = "4.9")
@PluginVersion(since = "3.0")
public class TaskRealizationStarted_1_1 implements EventData {

    public final long id;
    public final String buildPath;
    public final String path;
    public final boolean eager;
    public final boolean replacement;

    @Nullable
    public final ConfigurationParentRef_1_0 parent;

    @JsonCreator
    public TaskRealizationStarted_1_1(@HashId long id, String buildPath, String path, boolean eager, boolean replacement, @Nullable ConfigurationParentRef_1_0 parent) {
        this.id = id;
        this.buildPath = checkNotNull(buildPath);
        this.path = checkNotNull(path);
        this.eager = eager;
        this.replacement = replacement;
        this.parent = parent;
    }

    @Override
    public String toString() {
        return "TaskRealizationStarted_1_1{" +
            "id=" + id +
            ", buildPath='" + buildPath + '\'' +
            ", path='" + path + '\'' +
            ", eager=" + eager +
            ", replacement=" + replacement +
            ", parent=" + parent +
            '}';
    }
}
