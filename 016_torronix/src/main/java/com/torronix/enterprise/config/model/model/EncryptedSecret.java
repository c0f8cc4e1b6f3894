package com.torronix.enterprise.config.model.model;

import java.util.Base64;

/**
 * A secret value of a config file: plain text, or "aes256:" followed by the Base64 of the IV and
 * the AES-256-GCM ciphertext.
 */
public final class EncryptedSecret {
    static final String PREFIX = "aes256:";
    /**
     * IV (12 bytes) and GCM tag (16 bytes).
     */
    static final int MIN_PAYLOAD_BYTES = 12 + 16;

    private final String value;

    private EncryptedSecret(String value) {
        this.value = value;
    }

    public static EncryptedSecret encrypted(String aes256) {
        return new EncryptedSecret(PREFIX + aes256);
    }

    public static EncryptedSecret fromString(String value) {
        return new EncryptedSecret(value.trim());
    }

    /**
     * True for plain text, and for an encrypted value whose payload is well formed.
     */
    public static boolean validate(String value) {
        String trimmed = value.trim();
        if (!trimmed.startsWith(PREFIX)) {
            return true;
        }
        try {
            return Base64.getDecoder().decode(trimmed.substring(PREFIX.length())).length >= MIN_PAYLOAD_BYTES;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public boolean isEncrypted() {
        return value.startsWith(PREFIX);
    }

    /**
     * The Base64 payload of an encrypted value.
     */
    public String aes256() {
        if (!isEncrypted()) {
            throw new IllegalStateException("not an encrypted value");
        }
        return value.substring(PREFIX.length());
    }

    public String asString() {
        return value;
    }
}
