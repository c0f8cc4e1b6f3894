/*
 * Marks the end of a plugin application, identified only by a long id that is stored unchecked.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
@GradleVersion
public class PluginApplicationFinished_1_0 implements EventData {

    public final long id;

    public PluginApplicationFinished_1_0(@JsonProperty("id") long id) {
        this.id = id;
    }

}
