/*
 * Builds java.util.concurrent executors whose threads are all daemon threads, so a pending or
 * stuck capture task never keeps the JVM alive. Threads come from a numbered name pattern for the
 * fixed pool and a single fixed name for the single-thread variants.
 */
package com.torronix.scan.plugin.internal.resourceusage.capture;

import com.torronix.enterprise.java.c.ThreadFactories;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public class ExecutorFactory {

    public static ExecutorService newFixedPool(int threadCount, String namePattern) {
        return Executors.newFixedThreadPool(threadCount, daemonize(ThreadFactories.numberedFactory(namePattern)));
    }

    public static ExecutorService newSingleThread(String name) {
        return Executors.newSingleThreadExecutor(daemonize(ThreadFactories.fixedNameFactory(name)));
    }

    public static ScheduledExecutorService newSingleThreadScheduled(String name) {
        return Executors.newSingleThreadScheduledExecutor(daemonize(ThreadFactories.fixedNameFactory(name)));
    }

    /**
     * Wraps the given factory rather than replacing it, so its thread naming is kept and only the
     * daemon flag is forced on each new thread.
     */
    private static ThreadFactory daemonize(ThreadFactory threadFactory) {
        return (ThreadFactory & Serializable) runnable -> {
            Thread thread = threadFactory.newThread(runnable);
            thread.setDaemon(true);
            return thread;
        };
    }

}
