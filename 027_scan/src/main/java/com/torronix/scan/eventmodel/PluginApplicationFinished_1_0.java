/*
 * Event marking that applying a plugin finished, identified by the long id given to its
 * constructor.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "4.0")
@PluginVersion(since = "1.9")
public class PluginApplicationFinished_1_0 implements EventData {

    public final long id;

    @JsonCreator
    public PluginApplicationFinished_1_0(long id) {
        this.id = id;
    }
}
