/*
 * Immutable event payload that pairs a required key with an optional value. Jackson builds it
 * through the annotated constructor, and toString prints both parts in quotes.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.1")
public class UserNamedValue_1_0 implements EventData {

    public final String key;

    @Nullable public final String value;

    @JsonCreator
    public UserNamedValue_1_0(String key, @Nullable String value) {
        // A null key is rejected at construction, so JSON-created instances have one too; value is
        // stored unchecked.
        this.key = Preconditions.checkNotNull(key);
        this.value = value;
    }

    @Override
    public String toString() {
        return "UserNamedValue_1_0{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }

}
