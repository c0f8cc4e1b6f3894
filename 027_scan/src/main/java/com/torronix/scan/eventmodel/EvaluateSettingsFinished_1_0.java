package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

/**
 * Carries only the id, with no build path or other detail, unlike the started event.
 */
@GradleVersion(since = "2.0", except = "2.9")
@PluginVersion(since = "1.13")
public class EvaluateSettingsFinished_1_0 implements EventData {

    public final long id;

    @JsonCreator
    public EvaluateSettingsFinished_1_0(@HashId final long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "EvaluateSettingsFinished_1_0{" +
            "id=" + id +
            '}';
    }
}
