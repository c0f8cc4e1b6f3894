/*
 * Immutable pair of a label and a URL, both required to be non-null at construction and stored as
 * plain strings.
 */
package com.torronix.scan.eventmodel;

import com.torronix.maven.extension.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;

@MavenVersion
@MavenExtensionVersion
public class MvnUserLink_1_0 implements EventData {
    public final String label;
    public final String url;


    @JsonCreator
    public MvnUserLink_1_0(String label, String url) {
        this.label = Preconditions.checkNotNull(label);
        // The URL is kept as a string, and its format is not checked.
        this.url = Preconditions.checkNotNull(url);
    }

    @Override
    public String toString() {
        return "MvnUserLink_1_0{" +
            "label='" + label + '\'' +
            ", url='" + url + '\'' +
            '}';
    }
}
