/*
 * Closes every given resource even when some fail. The first failure in iteration order is the
 * primary exception, and each later failure is added to it as suppressed. That one exception is
 * then handed to UncheckedExceptions.propagate and thrown.
 */
package com.torronix.enterprise.java.f;

import com.torronix.enterprise.java.g.UncheckedExceptions;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

public final class Closeables {
	public static void closeAll(AutoCloseable... closeables) {
		closeAll(Arrays.asList(closeables));
	}

	/**
	 * The stream is consumed once, when the for-each loop asks the wrapper for its single
	 * iterator.
	 */
	public static <T extends AutoCloseable> void closeAll(Stream<T> closeables) {
		closeAll((Iterable<T> & Serializable) closeables::iterator);
	}

	/**
	 * If nothing failed, the method returns without throwing.
	 */
	public static void closeAll(Iterable<? extends AutoCloseable> closeables) {
		Iterator<Exception> exceptionIterator = closeAndCollect(closeables);
		if (exceptionIterator.hasNext()) {
			Exception exception = exceptionIterator.next();
			while (exceptionIterator.hasNext()) {
				exception.addSuppressed(exceptionIterator.next());
			}
			throw UncheckedExceptions.propagate(exception);
		}
	}

	private static Iterator<Exception> closeAndCollect(Iterable<? extends AutoCloseable> closeables) {
		List<Exception> exceptions = new ArrayList<>();
		// A failure does not stop the loop, so later resources still get closed. Only Exception is
		// caught, so an Error escapes and the rest stay open.
		for (AutoCloseable c : closeables) {
			try {
				// Null entries are skipped, not treated as failures.
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
				if (e instanceof InterruptedException) {
					// Reset the interrupt status
					Thread.currentThread().interrupt();
				}
				exceptions.add(e);
			}
		}
		return exceptions.iterator();
	}
}
