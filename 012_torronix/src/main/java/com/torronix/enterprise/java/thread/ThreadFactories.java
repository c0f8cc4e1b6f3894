/*
 * Builds ThreadFactory instances that name threads either with one fixed name or from a format
 * pattern fed by a counter. numbered delegates to threadNameSupplier, whose AtomicInteger is
 * captured by the returned lambda. As a result, each factory keeps its own sequence, and
 * concurrent calls receive distinct numbers.
 */
package com.torronix.enterprise.java.thread;

import com.torronix.enterprise.java.Preconditions;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Serializable;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

@SuppressFBWarnings(value = "FORMAT_STRING_MANIPULATION", justification = "Thread factories should not be called with user controlled input in any case")
public final class ThreadFactories {
    public static ThreadFactory named(String name) {
        // Every thread from this factory gets the same name.
        return (ThreadFactory & Serializable) runnable -> new Thread(runnable, name);
    }


    public static ThreadFactory numbered(String namePattern) {
        // Numbering starts at 0.
        return numbered(namePattern, 0);
    }

    public static ThreadFactory numbered(String namePattern, int initialThreadNumber) {
        Supplier<String> threadNameGenerator = threadNameSupplier(namePattern, initialThreadNumber);
        return (ThreadFactory & Serializable) runnable -> new Thread(runnable, threadNameGenerator.get());
    }

    public static Supplier<String> threadNameSupplier(String namePattern, int initialThreadNumber) {
        validateNamePattern(namePattern);
        AtomicInteger nextThreadNumber = new AtomicInteger(initialThreadNumber);
        // getAndIncrement returns the value before bumping it, so pattern "worker-%d" with initial
        // 1 yields worker-1, worker-2, and so on.
        return (Supplier<String> & Serializable) () -> String.format(namePattern, nextThreadNumber.getAndIncrement());
    }

    private static void validateNamePattern(String namePattern) {
        // Runs once, when the supplier is created, so a pattern without "%d" or "%s" is rejected
        // before any thread exists. The check is a plain substring test, and a null pattern throws
        // NullPointerException from contains.
        Preconditions.checkArgument(namePattern.contains("%d") ||  namePattern.contains("%s"),
            (Callable<Object> & Serializable) () -> "Name pattern must contain a single placeholder (%s or %d) for the thread number.");
    }

}
