/*
 * Immutable event holding just an id. ScriptCompilationStarted_1_0 adds an applicationId, a
 * language and a stage, while this class prints only the id.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "4.10")
@PluginVersion(since = "1.16")
public class ScriptCompilationFinished_1_0 implements EventData {
    public final long id;

    @JsonCreator
    public ScriptCompilationFinished_1_0(@HashId long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "ScriptCompilationFinished_1_0{" +
                "id=" + id +
                '}';
    }
}
