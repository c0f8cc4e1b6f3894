package com.torronix.scan.plugin.internal.source;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Where the ids of the events of user code applications come from: each application takes the
 * next one.
 */
public final class SourceInfo {

    private final AtomicLong nextId = new AtomicLong();

    SourceInfo() {
    }

    public long nextId() {
        return nextId.getAndIncrement();
    }
}
