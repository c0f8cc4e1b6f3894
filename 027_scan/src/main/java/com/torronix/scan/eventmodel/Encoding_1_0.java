package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.10")
public class Encoding_1_0 implements EventData {

    public final String defaultCharset;

    @JsonCreator
    public Encoding_1_0(final String defaultCharset) {
        // Kept as the charset name string. Only null is rejected; an unknown charset name is not.
        this.defaultCharset = checkNotNull(defaultCharset);
    }

    @Override
    public String toString() {
        return "Encoding_1_0{" +
            "defaultCharset='" + defaultCharset + '\'' +
            '}';
    }
}
