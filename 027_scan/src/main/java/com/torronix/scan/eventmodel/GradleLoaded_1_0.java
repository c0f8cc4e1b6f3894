package com.torronix.scan.eventmodel;

/**
 * A marker event with no fields; its presence is the whole message.
 */
@GradleVersion(since = "2.0", except = "2.9", until = "4.5")
@PluginVersion(since = "1.0", until = "1.12")
public class GradleLoaded_1_0 implements EventData {
    @Override
    public String toString() {
        return "GradleLoaded_1_0{}";
    }
}
