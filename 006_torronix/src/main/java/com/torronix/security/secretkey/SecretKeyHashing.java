/*
 * Hashes and verifies access key secrets with a per-secret salt, using either PBKDF2 with
 * HMAC-SHA512 or one salted SHA-512 digest, as chosen by HashType. Hashing draws a fresh 32-byte
 * salt, then computeHash calls the hasher held by the enum constant and wraps any failure in
 * IllegalStateException. Verification recomputes the hash with the stored salt and compares in
 * time independent of where the bytes differ. It must therefore use the same HashType the hash was
 * made with.
 */
package com.torronix.security.secretkey;

import com.torronix.security.Randoms;
import com.torronix.security.memory.Wiper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.inject.Inject;

public final class SecretKeyHashing {

    public enum HashType {
        /**
         * Each constant builds its hasher once, during enum initialization, and all callers share
         * it; if an algorithm is unavailable, that initialization fails.
         */
        STRONG_AND_SLOW(new Pbkdf2Hasher()),
        WEAK_AND_FAST(new Sha512Hasher());

        private final KeyHasher hasher;

        HashType(KeyHasher hasher) {
            this.hasher = hasher;
        }
    }

    private SecretKeyHashing() {
    }

    public static boolean verifyKey(HashType hashType, AccessKey incomingAccessKey, SecretKeyHashedSecret secretKeyHashedSecret) {
        final byte[] referenceHash = secretKeyHashedSecret.hash;
        final byte[] incomingKeyHash = computeHash(incomingAccessKey.secret, secretKeyHashedSecret.salt, hashType);
        return MessageDigest.isEqual(referenceHash, incomingKeyHash);
    }

    public static boolean verifyChars(HashType hashType, char[] secret, SecretKeyHashedSecret secretKeyHashedSecret) {
        final byte[] referenceHash = secretKeyHashedSecret.hash;
        final byte[] incomingKeyHash = computeHash(secret, secretKeyHashedSecret.salt, hashType);
        return MessageDigest.isEqual(referenceHash, incomingKeyHash);
    }

    public static HashedAccessKey hashKey(HashType hashType, AccessKey parsedSecretKey) {
        // Only the secret is hashed; the id is stored as given.
        return new HashedAccessKey(parsedSecretKey.id, hashSecret(hashType, parsedSecretKey.secret));
    }

    public static SecretKeyHashedSecret hashSecret(HashType hashType, char[] secret) {
        // A new salt for each call means hashing one secret twice gives different results, which
        // verifyKey and verifyChars still accept because they reuse the stored salt.
        final byte[] salt = newSalt();
        return hashWithSalt(hashType, secret, salt);
    }

    public static final int SALT_LENGTH = 32;

    public static byte[] newSalt() {
        return Randoms.secureBytes(SALT_LENGTH);
    }

    public static SecretKeyHashedSecret hashWithSalt(HashType hashType, char[] secret, byte[] salt) {
        final byte[] hash = computeHash(secret, salt, hashType);
        return new SecretKeyHashedSecret(salt, hash);
    }

    static byte[] computeHash(char[] key, byte[] salt, HashType hashType) {
        try {
            return hashType.hasher.deriveHash(key, salt);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to compute hash", e);
        }
    }

    private interface KeyHasher {
        byte[] deriveHash(char[] key, byte[] salt) throws Exception;
    }

    private static final class Pbkdf2Hasher implements KeyHasher {

        private static final String ALGORITHM = "PBKDF2WithHmacSHA512";
        /**
         * 10,000 rounds of HMAC-SHA512 producing 512 bits, so the hash is 64 bytes, the same
         * length as a SHA-512 digest.
         */
        private static final int ITERATIONS = 10_000;
        private static final int KEY_BITS = 512;

        private final SecretKeyFactory factory;

        @Inject
        public Pbkdf2Hasher() {
            try {
                this.factory = SecretKeyFactory.getInstance(ALGORITHM);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("No support for " + ALGORITHM);
            }
        }

        @Override
        public byte[] deriveHash(char[] key, byte[] salt) throws Exception {
            PBEKeySpec parameters = new PBEKeySpec(key, salt, ITERATIONS, KEY_BITS);
            byte[] encoded = factory.generateSecret(parameters).getEncoded();
            // PBEKeySpec holds its own copy of the password, and this clears that copy; the
            // caller's key array is left as it is.
            parameters.clearPassword();
            return encoded;
        }
    }

    private static class Sha512Hasher implements KeyHasher {

        private static final String ALGORITHM = "SHA-512";

        private final MessageDigest digest;

        private Sha512Hasher() {
            try {
                this.digest = MessageDigest.getInstance(ALGORITHM);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException("No support for " + ALGORITHM);
            }
        }

        @Override
        public byte[] deriveHash(char[] key, byte[] salt) throws Exception {
            // Works on a clone so that the shared prototype digest never accumulates input across
            // calls.
            MessageDigest clone = (MessageDigest) digest.clone();

            // The salt goes in first, so the digest covers the salt bytes followed by the key's
            // ISO-8859-1 bytes.
            clone.update(salt);
            final byte[] bytes = AccessKey.toLatin1Bytes(key);
            try {
                return clone.digest(bytes);
            } finally {
                Wiper.wipeBytes(bytes);
            }
        }
    }
}
