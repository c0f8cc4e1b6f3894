/*
 * Immutable event holding one id and nothing else. Unlike
 * ProjectBeforeEvaluateExecutionStarted_1_0, it stores no build or project path, and toString
 * prints just that id.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "4.9")
@PluginVersion(since = "1.14")
public class ProjectBeforeEvaluateExecutionFinished_1_0 implements EventData {
    public final long id;

    @JsonCreator
    public ProjectBeforeEvaluateExecutionFinished_1_0(@HashId long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "ProjectBeforeEvaluateExecutionFinished_1_0{" +
                "id=" + id +
                '}';
    }
}
