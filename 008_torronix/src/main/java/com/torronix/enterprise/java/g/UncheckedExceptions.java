package com.torronix.enterprise.java.g;

public final class UncheckedExceptions {

	/**
	 * Never returns; the return type lets callers write "throw propagate(e)". Errors and runtime
	 * exceptions are rethrown as they are, checked exceptions wrapped in a RuntimeException.
	 */
	public static RuntimeException propagate(Throwable throwable) {
		if (throwable instanceof Error) {
			throw (Error) throwable;
		} else if (throwable instanceof RuntimeException) {
			throw (RuntimeException) throwable;
		} else {
			throw new RuntimeException(throwable);
		}
	}

	private UncheckedExceptions() {
	}
}
