/*
 * Feeds values into an MD5 digest and folds the 16-byte result into one long, giving
 * DigestIdMapper its candidate IDs. Callers put the parts of a value, read digest, then reset
 * before the next value.
 */
package com.torronix.scan.plugin.internal.id;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class Md5DigestSink implements DigestSink {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte[] NULL_BYTES = "NULL".getBytes(UTF_8);
    private static final byte[] EMPTY_BYTES = "EMPTY".getBytes(UTF_8);

    private final MessageDigest messageDigest;

    Md5DigestSink() {
        try {
            this.messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void putString(String s) {
        // Null and empty strings are fed fixed marker bytes, so an empty string still adds bytes
        // to the digest instead of none.
        if (s == null) {
            messageDigest.update(NULL_BYTES);
        } else if (s.isEmpty()) {
            messageDigest.update(EMPTY_BYTES);
        } else {
            messageDigest.update(s.getBytes(UTF_8));
        }
    }

    @Override
    public void putInteger(Integer i) {
        if (i == null) {
            messageDigest.update(NULL_BYTES);
        } else {
            messageDigest.update((byte) i.intValue());
        }
    }

    @Override
    public void putLong(Long l) {
        if (l == null) {
            messageDigest.update(NULL_BYTES);
        } else {
            byte[] ret = new byte[8];
            long lVal = l;

            // Big-endian byte order
            for (int i = 7; i >= 0; --i) {
                ret[i] = (byte) (lVal & 0xff);
                lVal >>= 8;
            }

            messageDigest.update(ret);
        }
    }

    @Override
    public void putBoolean(boolean b) {
        putInteger(b ? 1 : 0);
    }

    public long digest() {
        final byte[] digest = messageDigest.digest();
        // XOR of the two big-endian 8-byte halves of the 16-byte MD5 result.
        return readLong(digest, 0) ^ readLong(digest, 8);
    }

    public void reset() {
        messageDigest.reset();
    }

    private static long readLong(byte[] bytes, int offset) {
        long ret = 0;
        for (int i = 0; i < 8; i++) {
            ret <<= 8;
            // Masking with 0xFF stops a negative byte from sign-extending over the bits already
            // shifted in.
            ret |= (bytes[offset + i] & 0XFF);
        }

        return ret;
    }
}
