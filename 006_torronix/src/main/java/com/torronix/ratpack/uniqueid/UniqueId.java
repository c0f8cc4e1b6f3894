/*
 * Represents a 128-bit random identifier as a 26-character lower-case base32 string without
 * padding. generate and generateAlt each encode 16 bytes drawn from two different Randoms methods.
 * parse accepts only text that passes validate, so every instance holds either freshly encoded or
 * validated text. Equality and hashing use that text.
 */
package com.torronix.ratpack.uniqueid;

import com.google.common.io.BaseEncoding;
import com.torronix.security.Randoms;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Optional;

public final class UniqueId {
    /**
     * Two chunks make the 16 random bytes of an id; validate also expects exactly this many
     * decoded bytes.
     */
    private static final int CHUNK_SIZE = 8;

    // Lower-case BASE32 alphabet without padding
    private static final BaseEncoding BASE32 = BaseEncoding.base32().lowerCase().omitPadding();

    /*
     * A UniqueId is 128-bits hence this translates to a string of length 26.
     */
    private static final int ENCODED_LENGTH = 26;

    private final String encoded;

    private UniqueId(String encoded) {
        this.encoded = encoded;
    }

    public static UniqueId generate() {
        return fromBytes(Randoms.threadLocalBytes(CHUNK_SIZE * 2));
    }

    public static UniqueId generateAlt() {
        return fromBytes(Randoms.secureBytes(CHUNK_SIZE * 2));
    }

    private static UniqueId fromBytes(byte[] bytes) {
        return new UniqueId(BASE32.encode(bytes));
    }

    /**
     * Parses text and returns an instance of UniqueId if it is valid.
     *
     * @throws IllegalArgumentException when {@code string} does not represent a valid UniqueId
     */
    public static UniqueId parse(String string) throws IllegalArgumentException {
        return validate(string)
            .map(UniqueId::new)
            .orElseThrow(() -> new IllegalArgumentException("Invalid unique ID string"));
    }

    /**
     * Validates text for being an encoded UniqueId
     */
    public static Optional<String> validate(String string) {
        // 16 bytes are 128 bits, and at 5 bits per base32 character without padding that needs 26
        // characters, so any other length is rejected before decoding.
        if (string.length() != ENCODED_LENGTH) {
            return Optional.empty();
        }
        // length 128 bits => 2 chunks
        byte[] bytes;
        try {
            // Text the base32 decoder cannot read makes it throw IllegalArgumentException, which
            // is turned into an empty result here.
            bytes = BASE32.decode(string);
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }
        if (bytes.length != CHUNK_SIZE * 2) {
            return Optional.empty();
        }
        return Optional.of(string);
    }

    public String getEncoded() {
        return encoded;
    }

    public char[] toChars() {
        return encoded.toCharArray();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        UniqueId uniqueId = (UniqueId)o;
        return encoded.equals(uniqueId.encoded);
    }

    @Override
    public int hashCode() {
        return encoded.hashCode();
    }

    @Override
    public String toString() {
        return getEncoded();
    }

    public boolean matches(String other) {
        // Compares the encoded text as bytes through MessageDigest.isEqual instead of
        // String.equals; different lengths give false.
        return MessageDigest.isEqual(
            encoded.getBytes(StandardCharsets.ISO_8859_1),
            other.getBytes(StandardCharsets.ISO_8859_1)
        );
    }
}
