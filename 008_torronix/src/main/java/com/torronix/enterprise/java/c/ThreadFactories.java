/*
 * Builds ThreadFactory instances that create (but don't start) threads with either a fixed name or
 * a name formatted from a pattern and a counter. Each numbered factory captures its own
 * AtomicInteger through threadNameSupplier, so numbering is per factory. Concurrent newThread
 * calls still get distinct numbers.
 */
package com.torronix.enterprise.java.c;

import com.torronix.enterprise.java.BuildOperationIds;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.Serializable;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

@SuppressFBWarnings(value = "FORMAT_STRING_MANIPULATION", justification = "Thread factories should not be called with user controlled input in any case")
public final class ThreadFactories {
	/**
	 * Every thread from this factory gets the same name.
	 */
	public static ThreadFactory fixedNameFactory(String name) {
		return (ThreadFactory & Serializable) (runnable) -> new Thread(runnable, name);
	}

	/**
	 * Numbering starts at 0.
	 */
	public static ThreadFactory numberedFactory(String namePattern) {
		return numberedFactory(namePattern, 0);
	}

	/**
	 * The supplier is created once, so all threads from this factory share one counter:
	 * "worker-%d" with initial 1 gives worker-1, then worker-2.
	 */
	public static ThreadFactory numberedFactory(String namePattern, int initialThreadNumber) {
		Supplier<String> threadNameSupplier = threadNameSupplier(namePattern, initialThreadNumber);
		return (ThreadFactory & Serializable) runnable -> new Thread(runnable, threadNameSupplier.get());
	}

	/**
	 * The pattern is checked here, so a bad pattern fails when the factory is created, not at the
	 * first thread. getAndIncrement returns the current number before incrementing.
	 */
	public static Supplier<String> threadNameSupplier(String namePattern, int initialThreadNumber) {
		checkPattern(namePattern);
		AtomicInteger nextThread = new AtomicInteger(initialThreadNumber);
		return (Supplier<String> & Serializable) () -> String.format(namePattern, nextThread.getAndIncrement());
	}

	/**
	 * Only looks for the substring: "pool-%d" passes, while "pool" throws
	 * IllegalArgumentException.
	 */
	private static void checkPattern(String namePattern) {
		BuildOperationIds.checkArgument(
			namePattern.contains("%d") || namePattern.contains("%s"),
			(Callable<Object> & Serializable) () -> "Name pattern must contain a single placeholder (%s or %d) for the thread number."
		);
	}
}
