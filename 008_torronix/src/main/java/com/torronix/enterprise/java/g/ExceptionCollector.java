/*
 * Runs actions one after another and keeps going when they fail. It records the first throwable
 * and attaches each later one to it as suppressed, and throwIfAny rethrows that combined failure
 * at the end. State lives in one field that is updated without synchronization, so calls are
 * expected in sequence.
 */
package com.torronix.enterprise.java.g;

import java.io.Serializable;
import java.util.function.Consumer;

public final class ExceptionCollector {
	/**
	 * Holds the first collected throwable; stays null until something is collected.
	 */
	private Throwable error;

	@FunctionalInterface
	public interface ThrowingRunnable<E extends Throwable> {
		void execute() throws E;
	}

	@FunctionalInterface
	public interface ThrowingConsumer<T, E extends Throwable> {
		void accept(T t) throws E;
	}

	public static ExceptionCollector create() {
		return new ExceptionCollector();
	}

	/**
	 * If nothing is held yet, a null argument leaves the collector empty, so the next throwable
	 * becomes the primary one.
	 */
	public ExceptionCollector collect(Throwable throwable) {
		if (error == null) {
			error = throwable;
		} else {
			error.addSuppressed(throwable);
		}
		return this;
	}

	/**
	 * Catches Throwable, so Errors are collected as well instead of escaping.
	 */
	private <T, E extends Throwable> ExceptionCollector runAction(T item, ThrowingConsumer<T, E> action) {
		try {
			action.accept(item);
		} catch (Throwable e) {
			collect(e);
		}
		return this;
	}

	public <E extends Throwable> ExceptionCollector run(ThrowingRunnable<E> executable) {
		try {
			executable.execute();
		} catch (Throwable throwable) {
			collect(throwable);
		}
		return this;
	}

	public <T, E extends Throwable> ExceptionCollector runAll(Iterable<T> things, ThrowingConsumer<? super T, E> action) {
		// Every item is processed in iteration order, even after an earlier one fails.
		things.forEach((Consumer<T> & Serializable) o -> runAction(o, action));
		return this;
	}

	/**
	 * Throws the first collected throwable, with later ones attached as suppressed, if any was collected.
	 */
	public void throwIfAny() {
		// error is never cleared, so calling this again rethrows the same throwable.
		if (error != null) {
			throw UncheckedExceptions.propagate(error);
		}
	}

}
