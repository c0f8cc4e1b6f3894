/*
 * Records the default charset name as a required string; a null name throws NullPointerException
 * at construction.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
@GradleVersion
public class Encoding_1_0 implements EventData {

    public final String defaultCharset;

    public Encoding_1_0(@JsonProperty("defaultCharset") String defaultCharset) {
        this.defaultCharset = Preconditions.checkNotNull(defaultCharset);
    }

}
