/*
 * Makes a random salt and a Base64 PBKDF2 hash of a secret. The same secret and salt always give
 * the same hash, so the salt must be stored with the hash to check a secret later.
 */
package com.torronix.security.hashing;

import com.torronix.security.Randoms;

import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Salted PBKDF2 (HMAC-SHA256) hashing of secrets.
 */
public final class Hashing {
    public static final String ALGORITHM = "PBKDF2WithHmacSHA256";
    /**
     * Changing ITERATIONS or KEY_BITS changes every hash, so hashes stored earlier would stop
     * matching.
     */
    public static final int ITERATIONS = 310_000;
    public static final int SALT_LENGTH = 16;
    private static final int KEY_BITS = 256;

    private Hashing() {
    }

    public static byte[] salt() {
        return Randoms.secureBytes(SALT_LENGTH);
    }

    /**
     * The Base64 of the hash of the secret with the salt.
     */
    public static String hash(String secret, byte[] salt) {
        try {
            // KEY_BITS of 256 yields 32 bytes, which encode to 44 Base64 characters.
            byte[] hash = SecretKeyFactory.getInstance(ALGORITHM)
                .generateSecret(new PBEKeySpec(secret.toCharArray(), salt, ITERATIONS, KEY_BITS))
                .getEncoded();
            return Base64.getEncoder().encodeToString(hash);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Unable to compute hash", e);
        }
    }
}
