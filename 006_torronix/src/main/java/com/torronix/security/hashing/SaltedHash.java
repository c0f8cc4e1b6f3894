/*
 * Holds a salt together with the hash that a Hasher made from that salt and a secret, and checks
 * later secrets by rehashing them with the stored salt. The Hasher defaults choose the salt,
 * either 32 random bytes or 32 zero bytes, and turn the secret into bytes before calling
 * hashWithSalt. Strings become UTF-8 and char arrays become ISO-8859-1, and the temporary byte
 * copy of a char array is wiped afterwards. A secret must be matched with the same conversion that
 * was used to derive its hash.
 */
package com.torronix.security.hashing;

import com.google.common.hash.Hashing;
import com.torronix.security.Randoms;
import com.torronix.security.memory.Wiper;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Container for salted hashes.
 */
public final class SaltedHash<T extends SaltedHash.Hasher<T>> {

    private static byte[] toUtf8Bytes(String string) {
        return string.getBytes(StandardCharsets.UTF_8);
    }

    public interface Hasher<T extends Hasher<T>> {
        SaltedHash<T> hashWithSalt(byte[] salt, byte[] secret);

        @SuppressWarnings("UnusedReturnValue")
        SaltedHash<T> hashWithSaltInPlace(byte[] salt, byte[] secret);

        /**
         * Each call draws a fresh salt, so deriving the same secret twice gives two different
         * hashes; only matches on the returned object, which reuses its salt, confirms a secret.
         */
        default SaltedHash<T> deriveFromBytes(byte[] secret) {
            return hashWithSalt(Randoms.secureBytes(SALT_LENGTH), secret);
        }

        /**
         * For "café" this hashes 4 ISO-8859-1 bytes, while deriveFromString would hash 5 UTF-8
         * bytes, so a hash made here must be checked with matchesChars, not matchesString.
         */
        default SaltedHash<T> deriveFromChars(char[] secret) {
            byte[] bytes = toIso88591Bytes(secret);
            try {
                return hashWithSalt(Randoms.secureBytes(SALT_LENGTH), bytes);
            } finally {
                Wiper.wipeBytes(bytes);
            }
        }

        default SaltedHash<T> deriveFromString(String secret) {
            return deriveFromBytes(toUtf8Bytes(secret));
        }

        /**
         * With a fixed salt the result depends only on the secret, so equal secrets give equal
         * hashes.
         */
        default SaltedHash<T> deriveWithZeroSalt(byte[] secret) {
            byte[] salt = new byte[SALT_LENGTH];
            Arrays.fill(salt, (byte) 0);
            return hashWithSalt(salt, secret);
        }

        default SaltedHash<T> deriveWithZeroSaltFromString(String secret) {
            return deriveWithZeroSalt(toUtf8Bytes(secret));
        }

        final class Sha256Hasher extends HashFunctionHasher<Sha256Hasher> {

            /**
             * The private constructor makes this the only instance; it passes Guava's SHA-256
             * function to HashFunctionHasher.
             */
            public static final Sha256Hasher INSTANCE = new Sha256Hasher();

            private Sha256Hasher() {
                super(Hashing.sha256());
            }

        }
    }

    private static byte[] toIso88591Bytes(char[] secret) {
        // The array is sized at one byte per char, matching the single-byte encoding; for example,
        // 8 chars give 8 bytes. A char outside ISO-8859-1 becomes '?', as in String.getBytes.
        final byte[] bytesToHash = new byte[secret.length];
        final ByteBuffer hashByteBuffer = ByteBuffer.wrap(bytesToHash);
        final CharsetEncoder charsetEncoder = StandardCharsets.ISO_8859_1.newEncoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        charsetEncoder.encode(CharBuffer.wrap(secret), hashByteBuffer, true);
        return bytesToHash;
    }

    public static final int SALT_LENGTH = 32;

    private final T hasher;
    public final byte[] salt;
    public final byte[] hash;

    public SaltedHash(T hasher, byte[] salt, byte[] hash) {
        this.hasher = hasher;
        this.salt = salt;
        this.hash = hash;
    }

    public boolean matches(byte[] secret) {
        // Rehashes the candidate with the stored salt and compares with MessageDigest.isEqual,
        // whose running time does not depend on where the arrays first differ.
        return MessageDigest.isEqual(hasher.hashWithSalt(salt, secret).hash, hash);
    }

    public boolean matchesString(String secret) {
        return matches(toUtf8Bytes(secret));
    }

    public boolean matchesChars(char[] secret) {
        byte[] bytesToHash = toIso88591Bytes(secret);
        try {
            return matches(bytesToHash);
        } finally {
            Wiper.wipeBytes(bytesToHash);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SaltedHash)) return false;

        SaltedHash<?> that = (SaltedHash<?>) o;

        if (!hasher.equals(that.hasher)) return false;
        if (!Arrays.equals(salt, that.salt)) return false;
        return Arrays.equals(hash, that.hash);
    }

    @Override
    public int hashCode() {
        int result = hasher.hashCode();
        result = 31 * result + Arrays.hashCode(salt);
        result = 31 * result + Arrays.hashCode(hash);
        return result;
    }
}
