/*
 * Classifies failures seen on futures by first removing at most one CompletionException or
 * ExecutionException layer with unwrapCompletion. The predicates then test the unwrapped cause. So
 * a cancellation wrapped twice is not recognised.
 */
package com.torronix.enterprise.java.c;

import java.io.Serializable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class ThrowableUtils {
	@SuppressWarnings("unchecked")
	public static <T> CompletableFuture<T> failedFuture(Throwable cause) {
		// A new future is not yet complete, so completeExceptionally returns true here.
		CompletableFuture<T> result = new CompletableFuture<>();
		if (!result.completeExceptionally(cause)) {
			throw new RuntimeException("Could not create exceptionally completed future");
		}
		return result;
	}

	/**
	 * True for a cancellation or an interruption, also when wrapped once in a completion.
	 */
	public static boolean isInterruption(Throwable throwable) {
		// Null gives false: unwrapCompletion returns null unchanged, and null is never an instance
		// of anything.
		return isCancellation(throwable) || unwrapCompletion(throwable) instanceof InterruptedException;
	}

	/**
	 * A CompletionException wrapping a CancellationException counts; one wrapped in two layers
	 * does not.
	 */
	public static boolean isCancellation(Throwable throwable) {
		return (throwable != null) && (unwrapCompletion(throwable) instanceof CancellationException);
	}

	/**
	 * Failures that follow from stopping work on purpose: a cancellation, an interrupt, or a task
	 * refused by an executor that was shut down.
	 */
	public static boolean isExpectedFailure(Throwable throwable) {
		// Null gives false because every instanceof test fails on null.
		Throwable cause = unwrapCompletion(throwable);
		return isCancellation(cause) || cause instanceof InterruptedException || cause instanceof RejectedExecutionException;
	}

	/**
	 * Unwraps one level only: ExecutionException(CompletionException(X)) yields the
	 * CompletionException. A wrapper with a null cause is returned as is.
	 */
	public static Throwable unwrapCompletion(Throwable throwable) {
		return (isWrapper(throwable) && throwable.getCause() != null)
			? throwable.getCause()
			: throwable;
	}

	/**
	 * A wrapper whose cause is an Error, not an Exception, is returned unchanged.
	 */
	public static Exception unwrapException(Exception exception) {
		return (isWrapper(exception) && exception.getCause() instanceof Exception)
			? (Exception) exception.getCause()
			: exception;
	}

	private static boolean isWrapper(Throwable throwable) {
		return (throwable instanceof CompletionException) || (throwable instanceof ExecutionException);
	}

	@SuppressWarnings("unchecked")
	public static <T> BiConsumer<T, Throwable> onCancellation(Consumer<? super Throwable> cancellationHandler) {
		return (BiConsumer<T, Throwable> & Serializable) (o, throwable) -> {
			if (isCancellation(throwable)) {
				cancellationHandler.accept(throwable);
			}
		};
	}
}
