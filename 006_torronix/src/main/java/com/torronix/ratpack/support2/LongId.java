/*
 * Base for long-valued ids that are written as 13-character, unpadded, lowercase base32 strings.
 * encode writes the value as 8 big-endian bytes and base32-encodes them. decode reverses this. It
 * rejects strings of the wrong length, strings with characters outside the alphabet, and results
 * that are not 8 bytes. It then hands the long to a mapper that builds the concrete id type. main
 * converts in either direction from the command line.
 */
package com.torronix.ratpack.support2;

import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.function.Function;

/**
 * Base class for long-backed id values.
 */
public abstract class LongId {
    private static final int BYTES = Long.BYTES;
    private static final BaseEncoding ENCODING = BaseEncoding.base32().lowerCase().omitPadding();
    /**
     * ceil(8 * 8 / 5) = ceil(12.8) = 13 characters, the unpadded base32 length of 8 bytes.
     */
    private static final int ENCODED_LENGTH = (int) Math.ceil(BYTES * 8.0 / 5);

    private final long value;

    public LongId(long value) {
        this.value = value;
    }

    public static <U> U decodeOrThrow(String string, Function<? super Long, ? extends U> mapper, String entity) {
        return decode(string, mapper).orElseThrow(() -> new IllegalArgumentException(String.format("%s is not a valid %s.", string, entity)));
    }

    public static <U> Optional<U> decode(String string, Function<? super Long, ? extends U> mapper) {
        // determine if the string is encoded, then it should be in the right size
        if (string.length() != ENCODED_LENGTH) {
            return Optional.empty();
        }

        byte[] bytes;
        try {
            // Characters outside the lowercase base32 alphabet raise IllegalArgumentException,
            // which is mapped to empty here.
            bytes = ENCODING.decode(string);
        } catch (IllegalArgumentException e) {
            return Optional.empty();
        }

        // Makes sure the decoded array holds exactly one long before it is read.
        if (bytes.length != BYTES) {
            return Optional.empty();
        }

        // ByteBuffer reads big-endian by default, which matches the order that toBytes writes.
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return Optional.of(mapper.apply(buffer.getLong()));
    }

    private static byte[] toBytes(long internalLongId) {
        byte[] bytes = new byte[BYTES];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        buffer.putLong(internalLongId);
        return bytes;
    }

    public String encode() {
        return encodeValue(value);
    }

    /**
     * Example: the value 1 becomes bytes 00 … 01 and encodes as "aaaaaaaaaaaac".
     */
    public static String encodeValue(long value) {
        return ENCODING.encode(toBytes(value));
    }

    /**
     * Returns the raw long with no mapper. Throws IllegalArgumentException when the string is not
     * a valid 13-character encoding.
     */
    public static long parse(String string) {
        return decode(string, Function.identity()).orElseThrow(() -> new IllegalArgumentException(String.format("%s is not a valid encoded long.", string)));
    }

    public final long getValue() {
        return value;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares with getClass, not instanceof, so two different subclasses holding the same
        // long are not equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        LongId that = (LongId) o;
        return this.value == that.value;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + encode() + "]";
    }

    public static void main(String... args) {
        // Tries the argument as an encoded id first. If that fails, the argument is parsed as a
        // decimal long and encoded. A string that fits neither form ends in NumberFormatException.
        if (args.length != 1) {
            System.err.println("Usage: java " + LongId.class.getName() + " <id>");
            return;
        }
        // An anonymous subclass is needed because LongId is abstract.
        Optional<LongId> maybeDecoded = decode(args[0], l -> new LongId(l) {
        });
        if (maybeDecoded.isPresent()) {
            System.out.println("Long value for string [" + args[0] + "]: " + maybeDecoded.get().getValue());
        } else {
            long longId = Long.parseLong(args[0]);
            System.out.println("String value for long [" + args[0] + "]: " + new LongId(longId) {
            }.encode());
        }
    }
}
