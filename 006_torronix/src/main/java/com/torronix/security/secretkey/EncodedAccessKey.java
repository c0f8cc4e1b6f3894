/*
 * Holds a 52-char access key as a single char array. toAccessKey parses it without wiping, so it
 * can be parsed repeatedly until close zeroes the array, which is the caller's own because the
 * constructor stores it without copying.
 */
package com.torronix.security.secretkey;

import com.torronix.security.memory.Wiper;

import java.util.Base64;
import java.util.Optional;

/**
 * An encoded version of an {@link AccessKey}.
 */
public final class EncodedAccessKey implements AutoCloseable {

    private final char[] encodedKey;

    public EncodedAccessKey(char[] value) {
        this.encodedKey = value;
    }

    public Optional<AccessKey> toAccessKey() {
        return AccessKey.parseChars(encodedKey);
    }

    public static EncodedAccessKey fromBase64(String value) {
        byte[] bytes = Base64.getDecoder().decode(value);
        try {
            return new EncodedAccessKey(AccessKey.toChars(bytes));
        } finally {
            // The decoded bytes are wiped even when conversion throws; malformed Base64 fails
            // earlier, in decode, with IllegalArgumentException.
            Wiper.wipeBytes(bytes);
        }
    }

    @Override
    public void close() {
        Wiper.wipeChars(encodedKey);
    }
}
