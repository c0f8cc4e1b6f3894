/*
 * Makes tag entries, since a null value turns the entry into a tag.
 */
package com.torronix.scan.plugin.internal.events.dispatch;

public final class UserDataFactory {

    /**
     * A tag.
     */
    public static UserDataEntry of(String tag) {
        return new UserDataEntry(tag, null);
    }

    private UserDataFactory() {
    }
}
