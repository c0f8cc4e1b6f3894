/*
 * Parses, generates, serializes and wipes 52-char access keys, whose first 26 chars are the public
 * id and last 26 the secret, both in the lowercase base32 alphabet. Every parse path ends in
 * parseChars, which checks length and alphabet and copies the secret out. The byte and ByteBuf
 * entry points wipe their inputs before passing chars on. The secret stays a char array so that
 * close can zero it, and toKey and copy work on new arrays, so closing the original does not
 * affect them.
 */
package com.torronix.security.secretkey;

import com.google.common.io.BaseEncoding;
import com.torronix.security.Randoms;
import com.torronix.security.memory.Wiper;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.lang3.ArrayUtils;

/**
 * An access key is composed of a public ID and a secret, each 26 base32 characters long.
 */
public final class AccessKey implements AutoCloseable {

    private static final int KEY_LENGTH = 32;
    public static final int ACCESS_KEY_LENGTH = 52;

    private static final int ID_LENGTH = 26;
    private static final BaseEncoding BASE32_LOWER = BaseEncoding.base32().omitPadding().lowerCase();
    private static final Base32 BASE32_CODEC = new Base32();

    public final String id;
    public final char[] secret;

    public AccessKey(String id, char[] secret) {
        this.id = id;
        this.secret = secret;
    }

    public static Optional<AccessKey> parseAndWipe(char[] suspectAccessKey) {
        try {
            return parseChars(suspectAccessKey);
        } finally {
            // The wipe runs in finally, so the caller's array is zeroed whether parsing succeeds,
            // fails or throws.
            Wiper.wipeChars(suspectAccessKey);
        }
    }

    static Optional<AccessKey> parseChars(char[] accessKey) {
        if (hasAccessKeyLength(accessKey)) {
            String id = new String(accessKey, 0, ID_LENGTH);
            if (isValidId(id)) {
                // The secret is copied out of the input, so wiping the input afterwards leaves the
                // new key's secret intact.
                char[] secret = Arrays.copyOfRange(accessKey, ID_LENGTH, ACCESS_KEY_LENGTH);
                if (isValidSecret(secret)) {
                    return Optional.of(new AccessKey(id, CharBuffer.wrap(secret).array()));
                }
            }
        }
        return Optional.empty();
    }

    public static Optional<AccessKey> parseBytes(byte[] accessKey) {
        char[] chars = toChars(accessKey);
        Wiper.wipeBytes(accessKey);
        return parseAndWipe(chars);
    }

    public static Optional<AccessKey> parseByteBuf(ByteBuf accessKey) {
        final byte[] bytes = ByteBufUtil.getBytes(accessKey);
        // Zeroes the buffer's whole capacity and releases it, so the caller must not use the
        // ByteBuf after this call.
        accessKey.setZero(0, accessKey.capacity()).release();
        return parseBytes(bytes);
    }

    private static void lowercaseInPlace(char[] data) {
        Objects.requireNonNull(data);
        for (int i = 0; i < data.length; i++) {
            data[i] = Character.toLowerCase(data[i]);
        }
    }

    public static AccessKey generate() {
        final byte[] rawAccessKey = Randoms.secureBytes(KEY_LENGTH);
        // 32 random bytes are 256 bits, which Commons Codec's Base32 writes as 52 significant
        // chars plus 4 padding chars; copying only the first 52 drops the padding.
        final byte[] base32AccessKey = BASE32_CODEC.encode(rawAccessKey);
        // No character is larger than 128 anyway which makes the encoding irrelevant
        char[] chars = decodeLatin1(base32AccessKey, 0, ACCESS_KEY_LENGTH);
        // Lowers the letters to match the lowercase alphabet that parseChars checks against; the
        // digits 2 to 7 stay unchanged.
        lowercaseInPlace(chars);
        // Parsing also wipes the temporary chars; an empty result here would mean the encoding
        // above did not yield a valid key.
        return parseAndWipe(chars).orElseThrow(() -> new IllegalStateException("generated invalid access key"));
    }

    static char[] toChars(byte[] bytes) {
        // No character is larger than 128 anyway which makes the encoding irrelevant
        return decodeLatin1(bytes, 0, bytes.length);
    }

    private static char[] decodeLatin1(byte[] accessKeyBytes, int offset, int length) {
        return StandardCharsets.ISO_8859_1.decode(ByteBuffer.wrap(accessKeyBytes, offset, length)).array();
    }

    static byte[] toLatin1Bytes(char[] accessKeyChars) {
        return StandardCharsets.ISO_8859_1.encode(CharBuffer.wrap(accessKeyChars)).array();
    }

    /**
     * Writes the id and then the secret into one 52-byte array; endOfInput is false for the id so
     * that the same encoder carries on into the secret.
     */
    public byte[] toBytes() {
        final byte[] accessKeyBytes = new byte[ACCESS_KEY_LENGTH];
        final ByteBuffer accessKeyByteBuffer = ByteBuffer.wrap(accessKeyBytes);
        final CharsetEncoder charsetEncoder = StandardCharsets.ISO_8859_1.newEncoder();
        charsetEncoder.encode(CharBuffer.wrap(id), accessKeyByteBuffer, false);
        charsetEncoder.encode(CharBuffer.wrap(secret), accessKeyByteBuffer, true);
        return accessKeyBytes;
    }

    /**
     * Assumes the id and the secret each hold at least 26 chars, as parsed keys do; shorter values
     * throw an out-of-bounds exception.
     */
    public char[] toCharArray() {
        char[] creds = new char[ACCESS_KEY_LENGTH];
        id.getChars(0, ID_LENGTH, creds, 0);
        System.arraycopy(secret, 0, creds, ID_LENGTH, ID_LENGTH);
        return creds;
    }

    public String toEncodedString() {
        return new String(toBytes(), StandardCharsets.ISO_8859_1);
    }

    /**
     * Creates a copy of this access key. NOTE: The caller is responsible for {@link #close() closing} the copy.
     */
    public AccessKey copy() {
        // The id String is shared and the secret array is copied, so closing either key leaves the
        // other's secret intact.
        return new AccessKey(id, Arrays.copyOf(secret, secret.length));
    }

    public void writeTo(OutputStream outputStream) throws IOException {
        outputStream.write(id.getBytes(StandardCharsets.ISO_8859_1));
        outputStream.write(StandardCharsets.ISO_8859_1.encode(CharBuffer.wrap(secret)).array());
    }

    private static boolean isValidId(CharSequence id) {
        return BASE32_LOWER.canDecode(id);
    }

    private static boolean isValidSecret(char[] suspect) {
        return BASE32_LOWER.canDecode(CharBuffer.wrap(suspect));
    }

    private static boolean hasAccessKeyLength(char[] accessKey) {
        return ArrayUtils.getLength(accessKey) == ACCESS_KEY_LENGTH;
    }

    @Override
    public void close() {
        Wiper.wipeChars(secret);
    }

    @Override
    public String toString() {
        // Only the id appears, followed by an ellipsis, so printing a key does not show its
        // secret.
        return id + '…';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AccessKey accessKey = (AccessKey) o;
        return Objects.equals(id, accessKey.id) && Arrays.equals(secret, accessKey.secret);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(id);
        result = 31 * result + Arrays.hashCode(secret);
        return result;
    }

    /**
     * Converts this access key into an encoded access key and closes the access key.
     */
    public EncodedAccessKey toKey() {
        try {
            // toCharArray builds a new array before close wipes this key's secret, so the encoded
            // key keeps all 52 chars.
            return new EncodedAccessKey(toCharArray());
        } finally {
            close();
        }
    }
}
