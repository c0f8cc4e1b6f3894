package com.torronix.enterprise.java.function;

/**
 * Calls code that throws checked exceptions where none may be declared.
 */
public final class Unchecked {

    private Unchecked() {
    }

    public interface ThrowingSupplier<T> {
        T get() throws Exception;
    }

    public static <T> T get(ThrowingSupplier<T> supplier) {
        try {
            return supplier.get();
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
