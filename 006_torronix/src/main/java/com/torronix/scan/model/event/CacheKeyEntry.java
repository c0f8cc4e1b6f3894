package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class CacheKeyEntry implements Reportable {

    public final long task;
    public final long id;
    public final String cacheKey;

    public CacheKeyEntry(long task, long id, String cacheKey) {
        this.task = task;
        this.id = id;
        this.cacheKey = cacheKey;
    }

    @Override
    public String toString() {
        return "CacheKeyEntry{" + "task=" + task + ", id=" + id + ", cacheKey=" + cacheKey + "}";
    }
}
