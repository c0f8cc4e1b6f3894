package com.torronix.enterprise.config.model.model;

import com.torronix.security.hashing.Hashing;

import java.util.Base64;
import java.util.regex.Pattern;

/**
 * A hashed secret of a config file: "pbkdf2-sha256:ITERATIONS:SALT:HASH", salt and hash in Base64.
 */
public final class HashedSecret {
    private static final String PREFIX = "pbkdf2-sha256";
    private static final Pattern FORMAT = Pattern.compile(PREFIX + ":\\d+:[A-Za-z0-9+/]+=*:[A-Za-z0-9+/]+=*");

    private final byte[] salt;
    private final String hash;

    private HashedSecret(byte[] salt, String hash) {
        this.salt = salt;
        this.hash = hash;
    }

    public static HashedSecret of(char[] secret) {
        return withSalt(new String(secret), Hashing.salt());
    }

    /**
     * Hashes with an all-zero salt, so equal secrets give equal hashes. Unsafe: for tests only.
     */
    public static HashedSecret ofUnsafeConstantSalt(String secret) {
        return withSalt(secret, new byte[Hashing.SALT_LENGTH]);
    }

    private static HashedSecret withSalt(String secret, byte[] salt) {
        return new HashedSecret(salt, Hashing.hash(secret, salt));
    }

    public static boolean isValid(String value) {
        return FORMAT.matcher(value).matches();
    }

    public String asString() {
        return PREFIX + ":" + Hashing.ITERATIONS + ":" + Base64.getEncoder().encodeToString(salt) + ":" + hash;
    }
}
