package com.torronix.scan.plugin.internal.userdata;

/**
 * Interface for implementation used within the Build Scan Plugin for capturing
 * user data.
 */
public interface UserDataSink {

    /**
     * Adds a custom user tag.
     *
     * @param tag the tag.
     */
    void addTag(String tag);

    /**
     * Add custom user value.
     *
     * @param name the name.
     * @param value the value.
     */
    void addValue(String name, String value);

    /**
     * Adds a link.
     *
     * @param label the label for the link
     * @param url the url to add
     */
    void addLink(String label, String url);
}
