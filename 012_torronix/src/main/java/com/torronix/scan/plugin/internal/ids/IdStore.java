package com.torronix.scan.plugin.internal.ids;

/**
 * One space of event ids: each id allocated from it is new, starting at 1.
 */
public final class IdStore {

    private long lastId;

    IdStore() {
    }

    public synchronized long allocate() {
        return ++lastId;
    }
}
