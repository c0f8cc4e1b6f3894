package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class CacheEntry implements Reportable {

    public final long task;
    public final long id;
    public final String cacheKey;
    public final long archiveSize;

    public CacheEntry(long task, long id, String cacheKey, long archiveSize) {
        this.task = task;
        this.id = id;
        this.cacheKey = cacheKey;
        this.archiveSize = archiveSize;
    }

    @Override
    public String toString() {
        return "CacheEntry{" + "task=" + task + ", id=" + id + ", cacheKey=" + cacheKey + ", archiveSize=" + archiveSize + "}";
    }
}
