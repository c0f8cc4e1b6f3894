/*
 * Immutable event payload that carries one tag string. Jackson creates it through the annotated
 * constructor.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.1")
public class UserTag_1_0 implements EventData {

    public final String tag;

    @JsonCreator
    public UserTag_1_0(String tag) {
        // The null check also runs for instances that Jackson builds from JSON.
        this.tag = Preconditions.checkNotNull(tag);
    }

    @Override
    public String toString() {
        return "UserTag_1_0{" +
                "tag='" + tag + '\'' +
                '}';
    }

}
