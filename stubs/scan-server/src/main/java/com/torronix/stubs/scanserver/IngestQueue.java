/*
 * Stand-in for a scan server's ingest queue (the real server cannot be had): a stored scan counts
 * as pending until the ingest time has passed since its upload.
 */
package com.torronix.stubs.scanserver;

import java.time.Duration;
import java.time.Instant;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

final class IngestQueue {

    private final Duration ingestTime;
    private final Queue<Instant> received = new ConcurrentLinkedQueue<>();

    IngestQueue(Duration ingestTime) {
        this.ingestTime = ingestTime;
    }

    void received() {
        received.add(Instant.now());
    }

    int pending() {
        Instant ingestedBefore = Instant.now().minus(ingestTime);
        received.removeIf(at -> !at.isAfter(ingestedBefore));
        return received.size();
    }
}
