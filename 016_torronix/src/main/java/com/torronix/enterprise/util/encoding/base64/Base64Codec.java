/*
 * Encodes with the standard Base64 alphabet and decodes either the standard or the URL-safe
 * alphabet.
 */
package com.torronix.enterprise.util.encoding.base64;

import java.util.Base64;

/**
 * Base64 of the standard alphabet; decoding also takes the URL-safe alphabet.
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    public static byte[] decode(String value) {
        String trimmed = value.trim();
        // The input is trimmed first; any '-' or '_' selects the URL-safe decoder. The two
        // alphabets differ only in those characters, so text without them decodes the same either
        // way.
        return trimmed.indexOf('-') >= 0 || trimmed.indexOf('_') >= 0
            ? Base64.getUrlDecoder().decode(trimmed)
            : Base64.getDecoder().decode(trimmed);
    }

    public static String encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
