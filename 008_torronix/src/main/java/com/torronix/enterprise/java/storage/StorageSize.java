/*
 * A byte count built from megabytes at 1024 * 1024 bytes each.
 */
package com.torronix.enterprise.java.storage;

/**
 * An amount of bytes.
 */
public final class StorageSize {

    private final long bytes;

    private StorageSize(long bytes) {
        this.bytes = bytes;
    }

    public static StorageSize ofMegabytes(long megabytes) {
        return new StorageSize(megabytes * 1024 * 1024);
    }

    public int getBytesAsInt() {
        // Throws ArithmeticException above Integer.MAX_VALUE: 2048 megabytes is 2147483648 bytes,
        // one more than the int maximum.
        return Math.toIntExact(bytes);
    }
}
