/*
 * Holds the 32 raw bytes of an AES key, made either at random or from Base64 text, and hands them
 * to the cipher inside the package as a SecretKey.
 */
package com.torronix.enterprise.config.model.encryption;

import com.torronix.security.Randoms;

import java.util.Base64;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * A 256 bit AES key; its string form is Base64.
 */
public final class EncryptionKey {
    static final int LENGTH = 32;

    private final byte[] bytes;

    private EncryptionKey(byte[] bytes) {
        this.bytes = bytes;
    }

    public static EncryptionKey generate() {
        return new EncryptionKey(Randoms.secureBytes(LENGTH));
    }

    public static boolean isValid(String key) {
        try {
            // Surrounding whitespace is ignored; 32 bytes are 44 Base64 characters ending in one
            // '=', and any other length or a bad character gives false.
            return Base64.getDecoder().decode(key.trim()).length == LENGTH;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static EncryptionKey fromString(String key) {
        if (!isValid(key)) {
            throw new IllegalArgumentException("invalid encryption key");
        }
        // The same check as isValid runs first, so this decode cannot fail.
        return new EncryptionKey(Base64.getDecoder().decode(key.trim()));
    }

    public String asString() {
        return Base64.getEncoder().encodeToString(bytes);
    }

    SecretKey secretKey() {
        return new SecretKeySpec(bytes, "AES");
    }
}
