/*
 * Base for UUID-valued ids written as 26-character, unpadded, lowercase base32 strings. encode
 * writes the most and then the least significant 64 bits as 16 big-endian bytes and base32-encodes
 * them. decode checks the length, the alphabet and the byte count, rebuilds the UUID in the same
 * order, and passes it to a mapper that creates the concrete id. Ids are equal only when they
 * share the runtime class and the UUID. main converts in either direction from the command line.
 */
package com.torronix.ratpack.support2;

import com.google.common.io.BaseEncoding;

import java.nio.ByteBuffer;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Function;

/**
 * Base class for UUID-backed id values.
 */
public abstract class UuidId {

    private static final int UUID_BYTES = 16;
    private static final BaseEncoding ENCODING = BaseEncoding.base32().lowerCase().omitPadding();
    // (int) Math.ceil(UUID_BYTES * 8.0 / 5)
    public static final int ENCODED_LENGTH = 26;

    private final UUID value;

    protected UuidId(UUID value) {
        this.value = value;
    }

    public static <U> U decodeOrThrow(String string, Function<? super UUID, ? extends U> mapper, String entity) {
        return decode(string, mapper).orElseThrow(() -> new IllegalArgumentException(String.format("%s is not a valid %s.", string, entity)));
    }

    public static <U> Optional<U> decode(String string, Function<? super UUID, ? extends U> mapper) {
        // determine if the string is encoded, then it should be in the right size
        if (string.length() != ENCODED_LENGTH) {
            return Optional.empty();
        }

        byte[] bytes;
        try {
            // Characters outside the lowercase alphabet, including uppercase letters, raise
            // IllegalArgumentException, which is mapped to empty here.
            bytes = ENCODING.decode(string);
        } catch (IllegalArgumentException ex) {
            return Optional.empty();
        }

        if (bytes.length != UUID_BYTES) {
            return Optional.empty();
        }

        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Java evaluates arguments left to right. So the first getLong reads bytes 0-7 as the most
        // significant half, which matches toBytes.
        return Optional.of(mapper.apply(new UUID(buffer.getLong(), buffer.getLong())));
    }

    public static void main(String[] args) {
        if (args.length != 1) {
            System.err.println("Usage: java " + UuidId.class.getName() + " <id>");
            return;
        }
        // An anonymous subclass is needed because UuidId is abstract.
        Optional<UuidId> maybeDecoded = decode(args[0], l -> new UuidId(l) {
        });

        if (maybeDecoded.isPresent()) {
            System.out.println("UUID value for string [" + args[0] + "]: " + maybeDecoded.get().uuidString());
        } else {
            // A string that is neither a valid encoding nor a UUID in standard text form makes
            // UUID.fromString throw IllegalArgumentException.
            System.out.println("String value for UUID [" + args[0] + "]: " + new UuidId(UUID.fromString(args[0])) {
            }.encode());
        }
    }

    public String uuidString() {
        return value.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass, so ids of different subclasses holding the same UUID are not equal.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        UuidId that = (UuidId) o;
        return Objects.equals(this.value, that.value);
    }

    @Override
    public int hashCode() {
        // Objects.hash wraps the single value in an array, so the result is 31 + value.hashCode(),
        // not value.hashCode() itself.
        return Objects.hash(value);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + encode() + "]";
    }

    /**
     * Writes the most and then the least significant bits. array() returns the wrapped 16-byte
     * array, which is now completely filled.
     */
    private byte[] toBytes() {
        return ByteBuffer.wrap(new byte[UUID_BYTES])
                .putLong(value.getMostSignificantBits())
                .putLong(value.getLeastSignificantBits())
                .array();
    }

    /**
     * Final, so a subclass cannot change the format that decode has to read back.
     */
    public final String encode() {
        return ENCODING.encode(toBytes());
    }
}
