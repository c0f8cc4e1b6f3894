package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.0")
public class Hardware_1_0 implements EventData {

    public final int numProcessors;

    @JsonCreator
    public Hardware_1_0(final int numProcessors) {
        // Stored as given; zero or negative counts are not rejected.
        this.numProcessors = numProcessors;
    }

    @Override
    public String toString() {
        return "Hardware_1_0{" +
            "numProcessors=" + numProcessors +
            '}';
    }
}
