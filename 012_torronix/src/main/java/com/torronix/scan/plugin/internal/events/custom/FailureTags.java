package com.torronix.scan.plugin.internal.events.custom;

import com.torronix.scan.eventmodel.UserNamedValue_1_0;
import com.torronix.scan.eventmodel.UserTag_1_0;

/**
 * The scan events of the custom values and tags the plugin adds itself, e.g. of what went wrong.
 */
public final class FailureTags {

    private FailureTags() {
    }

    public static UserNamedValue_1_0 customValue(String key, String value) {
        return new UserNamedValue_1_0(key, value);
    }

    public static UserTag_1_0 tag(String value) {
        return new UserTag_1_0(value);
    }
}
