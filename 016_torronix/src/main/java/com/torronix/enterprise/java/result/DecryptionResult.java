/*
 * Holds either a decrypted config or a failure, and is built only through success or failure.
 */
package com.torronix.enterprise.java.result;

import com.torronix.nullability.Nullable;

/**
 * The result of a decryption: the decrypted value, or the failure.
 */
public final class DecryptionResult<C, F> {
    @Nullable
    private final C config;
    @Nullable
    private final F failure;

    private DecryptionResult(@Nullable C config, @Nullable F failure) {
        this.config = config;
        this.failure = failure;
    }

    public static <C, F> DecryptionResult<C, F> success(C config) {
        return new DecryptionResult<>(config, null);
    }

    public static <C, F> DecryptionResult<C, F> failure(F failure) {
        return new DecryptionResult<>(null, failure);
    }

    /**
     * Only the failure is tested, so check this before calling config() or failure(); each of them
     * throws IllegalStateException when its side is absent.
     */
    public boolean failed() {
        return failure != null;
    }

    public C config() {
        if (config == null) {
            throw new IllegalStateException("decryption failed");
        }
        return config;
    }

    public F failure() {
        if (failure == null) {
            throw new IllegalStateException("decryption succeeded");
        }
        return failure;
    }
}
