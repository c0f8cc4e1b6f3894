package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class CacheEntryEvent implements Reportable {

    public final long task;
    public final long id;
    public final String cacheKey;
    public final long archiveSize;

    public CacheEntryEvent(long task, long id, String cacheKey, long archiveSize) {
        this.task = task;
        this.id = id;
        this.cacheKey = cacheKey;
        this.archiveSize = archiveSize;
    }

    @Override
    public String toString() {
        return "CacheEntryEvent{" + "task=" + task + ", id=" + id + ", cacheKey=" + cacheKey + ", archiveSize=" + archiveSize + "}";
    }
}
