package com.torronix.scan.plugin.internal.events.dispatch;

/**
 * A value of the plugin's own for the scan's custom data: a named value, or a tag when it has no
 * value.
 */
public final class UserDataEntry {

    public final String name;
    public final String value;

    public UserDataEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
