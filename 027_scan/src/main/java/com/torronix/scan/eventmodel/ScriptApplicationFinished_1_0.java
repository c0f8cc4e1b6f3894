/*
 * Immutable event holding just an id. ScriptApplicationStarted_1_0 carries the target and source
 * details under an id, while this class prints only the id.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "4.0")
@PluginVersion(since = "1.9")
public class ScriptApplicationFinished_1_0 implements EventData {
    public final long id;

    @JsonCreator
    public ScriptApplicationFinished_1_0(@HashId long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "ScriptApplicationFinished_1_0{" +
                "id=" + id +
                '}';
    }
}
