/*
 * Keeps a weak map from thread to number, so entries for threads that are garbage collected drop
 * out without explicit removal.
 */
package com.torronix.scan.plugin.internal.task.events;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

// Hands out a stable sequential id for each thread seen.
final class ThreadIdAllocator {

    private final Map<Thread, Long> threadIds = new WeakHashMap<Thread, Long>();
    private final AtomicLong nextId = new AtomicLong();

    final long threadId(Thread thread) {
        // WeakHashMap is not thread-safe, and the get and put must happen together so that a
        // thread is never given two numbers.
        synchronized (threadIds) {
            Long id = threadIds.get(thread);
            if (id == null) {
                id = nextId.getAndIncrement();
                threadIds.put(thread, id);
            }
            return id;
        }
    }

}
