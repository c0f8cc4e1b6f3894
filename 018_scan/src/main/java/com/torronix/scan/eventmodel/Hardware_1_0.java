/*
 * Holds the processor count as event data, stored without a range check, so zero or negative
 * counts are accepted.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
@GradleVersion
public class Hardware_1_0 implements EventData {
    public final int numProcessors;

    public Hardware_1_0(@JsonProperty("numProcessors") int numProcessors) {
        this.numProcessors = numProcessors;
    }
}
