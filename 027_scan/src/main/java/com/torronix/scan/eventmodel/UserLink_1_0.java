/*
 * Event data holding a link as a label and a URL, built by Jackson through the annotated
 * constructor.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.EventData;
import com.torronix.scan.eventmodel.GradleVersion;
import com.torronix.scan.eventmodel.PluginVersion;

import static com.torronix.scan.eventmodel.Preconditions.checkNotNull;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.1")
public class UserLink_1_0 implements EventData {

    public final String label;
    public final String url;

    @JsonCreator
    public UserLink_1_0(String label, String url) {
        // Both values go through checkNotNull. No equals or hashCode is defined, so instances
        // compare by identity.
        this.label = checkNotNull(label);
        this.url = checkNotNull(url);
    }

}
