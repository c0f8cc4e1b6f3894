/*
 * Creates executors whose threads are named through ThreadFactories and wrapped by daemon. Their
 * threads therefore do not keep the JVM running once every non-daemon thread has ended.
 */
package com.torronix.enterprise.java.thread;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class ThreadPools {

    public static ExecutorService newFixedThreadPool(int nThreads, String namePattern) {
        // Thread names come from the pattern with numbering from 0, so "pool-%d" gives pool-0,
        // pool-1, and so on.
        return Executors.newFixedThreadPool(nThreads, daemon(ThreadFactories.numbered(namePattern)));
    }

    public static ExecutorService newSingleThreadExecutor(String name) {
        return Executors.newSingleThreadExecutor(daemon(ThreadFactories.named(name)));
    }

    public static ScheduledExecutorService newSingleThreadScheduledExecutor(String name) {
        return Executors.newSingleThreadScheduledExecutor(daemon(ThreadFactories.named(name)));
    }

    private static ThreadFactory daemon(ThreadFactory threadFactory) {
        // The delegate creates and names the thread, which is then marked daemon before the
        // executor receives it, since setDaemon must precede start.
        return (ThreadFactory & Serializable) runnable -> {
            Thread thread = threadFactory.newThread(runnable);
            thread.setDaemon(true);
            return thread;
        };
    }
}
