/*
 * Holds one user-named key and value pair as an event. The key is required and checked for null on
 * construction. The value may be null and then prints as "null" in toString.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;

@GradleVersion("2.0")
@PluginVersion("1.1")
public class UserNamedValue_1_0 implements EventData {
    public final String key;

    @Nullable
    public final String value;

    @JsonCreator
    public UserNamedValue_1_0(String key, @Nullable String value) {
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
