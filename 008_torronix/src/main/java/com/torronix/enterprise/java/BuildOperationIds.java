/*
 * Static precondition checks that throw NullPointerException, IllegalArgumentException or
 * IllegalStateException when a condition fails, and otherwise return the checked value where there
 * is one. The overloads that take a Callable only build their message when the check fails, inside
 * buildException. If building the message throws, a fixed fallback text is used and that failure
 * is attached as suppressed. The collection checks apply checkNotNull to each element, and for
 * maps to nested map values as well.
 */
package com.torronix.enterprise.java;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

public final class BuildOperationIds {

	/**
	 * The reverse of checkNotNull: it fails when a value is present, and the message uses that
	 * value's toString.
	 */
	public static void checkNull(Object reference) {
		if (reference != null) {
			throw new IllegalArgumentException(reference + " is not null!");
		}
	}

	public static <T> T checkNotNull(T reference) {
		if (reference == null) {
			throw new NullPointerException();
		}
		return reference;
	}

	/**
	 * errorMessage is only called when reference is null, so an expensive message costs nothing on
	 * success.
	 */
	public static <T> T checkNotNull(T reference, Callable<?> errorMessage) {
		if (reference == null) {
			throw buildException(errorMessage, (Function<String, NullPointerException> & Serializable) NullPointerException::new);
		}
		return reference;
	}

	public static void checkState(boolean expression, Callable<?> errorMessage) {
		if (!expression) {
			throw buildException(errorMessage, (Function<String, IllegalStateException> & Serializable) IllegalStateException::new);
		}
	}

	public static void checkEquals(Object o1, Object o2) {
		if (!Objects.equals(o1, o2)) {
			throw new IllegalStateException(o1 + " != " + o2);
		}
	}

	/**
	 * The message reads like "3 != 4 - size mismatch", but it is built inside one Callable, so if
	 * errorMessage.call() throws, the fallback text replaces both values and the exception is
	 * attached as suppressed.
	 */
	public static void checkEquals(Object o1, Object o2, Callable<?> errorMessage) {
		if (!Objects.equals(o1, o2)) {
			throw buildException(
				(Callable<Object> & Serializable) () -> o1 + " != " + o2 + " - " + errorMessage.call(),
				(Function<String, IllegalStateException> & Serializable) IllegalStateException::new
			);
		}
	}

	public static void checkArgument(boolean expression, Callable<?> errorMessage) {
		if (!expression) {
			throw buildException(errorMessage, (Function<String, IllegalArgumentException> & Serializable) IllegalArgumentException::new);
		}
	}

	public static int checkNonNegative(int value, String name) {
		if (value < 0) {
			throw new IllegalArgumentException(name + " cannot be negative but was: " + value);
		}
		return value;
	}

	/**
	 * Rejects both null and ""; a whitespace-only string such as " " passes.
	 */
	public static String checkNotEmpty(String value, String name) {
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException("'" + name + "' cannot be empty");
		}
		return value;
	}

	/**
	 * A null list is returned unchanged; the first null element throws a NullPointerException with
	 * no message.
	 */
	public static <T> List<T> checkNoNullElements(List<T> list) {
		if (list != null) {
			list.forEach((Consumer<T> & Serializable) BuildOperationIds::checkNotNull);
		}
		return list;
	}

	public static <T> Set<T> checkNoNullElements(Set<T> set) {
		if (set != null) {
			set.forEach((Consumer<T> & Serializable) BuildOperationIds::checkNotNull);
		}
		return set;
	}

	/**
	 * A null list fails in checkNotNull before any element is looked at.
	 */
	public static <T> List<T> requireNonNullElements(List<T> list) {
		return Objects.requireNonNull(checkNoNullElements(checkNotNull(list)));
	}

	public static <T> Set<T> requireNonNullElements(Set<T> set) {
		return Objects.requireNonNull(checkNoNullElements(checkNotNull(set)));
	}

	@SuppressWarnings("unchecked")
	public static <K, V> Map<K, V> checkNoNullEntries(Map<K, V> map) {
		if (map != null) {
			map.forEach((BiConsumer<K,V> & Serializable) (o, o1) -> {
				checkNotNull(o);
				if (o1 instanceof Map) {
					checkNoNullEntries((Map<Object, Object>)o1);
				} else {
					checkNotNull(o1);
				}
			});
		}
		return map;
	}

	/**
	 * Only Exception is caught while rendering, so an Error from errorMessage propagates instead
	 * of the built exception. String.valueOf turns a null message into "null".
	 */
	private static <T extends Throwable> T buildException(Callable<?> errorMessage, Function<String, T> exceptionConstructor) {
		String message = "Error message could not be rendered (see suppressed exception).";
		Optional<Exception> suppressed = Optional.empty();
		try {
			message = String.valueOf(errorMessage.call());
		} catch (Exception e) {
			suppressed = Optional.of(e);
		}
		T exception = exceptionConstructor.apply(message);
		suppressed.ifPresent(exception::addSuppressed);
		return exception;
	}

}
