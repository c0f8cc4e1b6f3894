/*
 * Builds the header that the serializers in this package write before a record's fields, and tests
 * its bits when reading back. Flag n lands at bit n using toBit's encoding, so a header with every
 * field present is 0. A writer passes one flag per field to packBits, writes the result, and emits
 * a field's payload only when isBitClear finds that field's bit clear. A reader tests the same
 * bits in the same order to know which payloads follow.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

public class BitPacker {
    /**
     * The values stay 0 and 1, so shifting one by a field's index touches at most that one bit.
     */
    private static final byte includedBit = 0;
    private static final byte omittedBit = 1;

    /**
     * With a single flag, toBit's value is the header: 0 when the field is included, 1 when it is
     * omitted.
     */
    public static byte packBits(boolean bit0) {
        return toBit(bit0);
    }

    public static byte packBits(boolean bit0, boolean bit1) {
        return (byte) ((toBit(bit1) << 1) | toBit(bit0));
    }

    /**
     * Example: packBits(true, false, true) gets 0, 1, 0 from toBit, shifted to bits 0, 1 and 2, so
     * it returns 0b010 = 2.
     */
    public static byte packBits(boolean bit0, boolean bit1, boolean bit2) {
        return (byte) ((toBit(bit2) << 2) | (toBit(bit1) << 1) | toBit(bit0));
    }

    public static byte packBits(boolean bit0, boolean bit1, boolean bit2, boolean bit3) {
        return (byte) ((toBit(bit3) << 3) | (toBit(bit2) << 2) | (toBit(bit1) << 1) | toBit(bit0));
    }

    public static byte packBits(boolean bit0, boolean bit1, boolean bit2, boolean bit3, boolean bit4) {
        return (byte) ((toBit(bit4) << 4) | (toBit(bit3) << 3) | (toBit(bit2) << 2) | (toBit(bit1) << 1) | toBit(bit0));
    }

    public static byte packBits(boolean bit0, boolean bit1, boolean bit2, boolean bit3, boolean bit4, boolean bit5) {
        return (byte) ((toBit(bit5) << 5) | (toBit(bit4) << 4) | (toBit(bit3) << 3) | (toBit(bit2) << 2) | (toBit(bit1) << 1) | toBit(bit0));
    }

    public static byte packBits(boolean bit0, boolean bit1, boolean bit2, boolean bit3, boolean bit4, boolean bit5, boolean bit6) {
        return (byte) ((toBit(bit6) << 6) | (toBit(bit5) << 5) | (toBit(bit4) << 4) | (toBit(bit3) << 3) | (toBit(bit2) << 2) | (toBit(bit1) << 1) | toBit(bit0));
    }

    /**
     * With eight flags, an omitted last field sets bit 7 and the byte is negative; all eight
     * omitted gives (byte) 0xFF = -1.
     */
    public static byte packBits(boolean bit0, boolean bit1, boolean bit2, boolean bit3, boolean bit4, boolean bit5, boolean bit6, boolean bit7) {
        return (byte) ((toBit(bit7) << 7) | (toBit(bit6) << 6) | (toBit(bit5) << 5) | (toBit(bit4) << 4) | (toBit(bit3) << 3) | (toBit(bit2) << 2) | (toBit(bit1) << 1) | toBit(bit0));
    }

    /**
     * From nine flags on the result is a short, since bits 8 and up do not fit in a byte. The
     * shifts are done in int and cast only at the end.
     */
    public static short packBits(boolean bit0, boolean bit1, boolean bit2, boolean bit3, boolean bit4, boolean bit5, boolean bit6, boolean bit7, boolean bit8) {
        return (short) ((toBit(bit8) << 8) | (toBit(bit7) << 7) | (toBit(bit6) << 6) | (toBit(bit5) << 5) | (toBit(bit4) << 4) | (toBit(bit3) << 3) | (toBit(bit2) << 2) | (toBit(bit1) << 1) | toBit(bit0));
    }

    public static short packBits(boolean bit0, boolean bit1, boolean bit2, boolean bit3, boolean bit4, boolean bit5, boolean bit6, boolean bit7, boolean bit8, boolean bit9) {
        return (short) ((toBit(bit9) << 9) | (toBit(bit8) << 8) | (toBit(bit7) << 7) | (toBit(bit6) << 6) | (toBit(bit5) << 5) | (toBit(bit4) << 4) | (toBit(bit3) << 3) | (toBit(bit2) << 2) | (toBit(bit1) << 1) | toBit(bit0));
    }

    public static short packBits(boolean bit0, boolean bit1, boolean bit2, boolean bit3, boolean bit4, boolean bit5, boolean bit6, boolean bit7, boolean bit8, boolean bit9, boolean bit10) {
        return (short) ((toBit(bit10) << 10) | (toBit(bit9) << 9) | (toBit(bit8) << 8) | (toBit(bit7) << 7) | (toBit(bit6) << 6) | (toBit(bit5) << 5) | (toBit(bit4) << 4) | (toBit(bit3) << 3) | (toBit(bit2) << 2) | (toBit(bit1) << 1) | toBit(bit0));
    }

    public static short packBits(boolean bit0, boolean bit1, boolean bit2, boolean bit3, boolean bit4, boolean bit5, boolean bit6, boolean bit7, boolean bit8, boolean bit9, boolean bit10, boolean bit11) {
        return (short) ((toBit(bit11) << 11) | (toBit(bit10) << 10) | (toBit(bit9) << 9) | (toBit(bit8) << 8) | (toBit(bit7) << 7) | (toBit(bit6) << 6) | (toBit(bit5) << 5) | (toBit(bit4) << 4) | (toBit(bit3) << 3) | (toBit(bit2) << 2) | (toBit(bit1) << 1) | toBit(bit0));
    }

    public static short packBits(boolean bit0, boolean bit1, boolean bit2, boolean bit3, boolean bit4, boolean bit5, boolean bit6, boolean bit7, boolean bit8, boolean bit9, boolean bit10, boolean bit11, boolean bit12) {
        return (short) ((toBit(bit12) << 12) | (toBit(bit11) << 11) | (toBit(bit10) << 10) | (toBit(bit9) << 9) | (toBit(bit8) << 8) | (toBit(bit7) << 7) | (toBit(bit6) << 6) | (toBit(bit5) << 5) | (toBit(bit4) << 4) | (toBit(bit3) << 3) | (toBit(bit2) << 2) | (toBit(bit1) << 1) | toBit(bit0));
    }

    public static short packBits(boolean bit0, boolean bit1, boolean bit2, boolean bit3, boolean bit4, boolean bit5, boolean bit6, boolean bit7, boolean bit8, boolean bit9, boolean bit10, boolean bit11, boolean bit12, boolean bit13) {
        return (short) ((toBit(bit13) << 13) | (toBit(bit12) << 12) | (toBit(bit11) << 11) | (toBit(bit10) << 10) | (toBit(bit9) << 9) | (toBit(bit8) << 8) | (toBit(bit7) << 7) | (toBit(bit6) << 6) | (toBit(bit5) << 5) | (toBit(bit4) << 4) | (toBit(bit3) << 3) | (toBit(bit2) << 2) | (toBit(bit1) << 1) | toBit(bit0));
    }

    public static short packBits(boolean bit0, boolean bit1, boolean bit2, boolean bit3, boolean bit4, boolean bit5, boolean bit6, boolean bit7, boolean bit8, boolean bit9, boolean bit10, boolean bit11, boolean bit12, boolean bit13, boolean bit14) {
        return (short) ((toBit(bit14) << 14) | (toBit(bit13) << 13) | (toBit(bit12) << 12) | (toBit(bit11) << 11) | (toBit(bit10) << 10) | (toBit(bit9) << 9) | (toBit(bit8) << 8) | (toBit(bit7) << 7) | (toBit(bit6) << 6) | (toBit(bit5) << 5) | (toBit(bit4) << 4) | (toBit(bit3) << 3) | (toBit(bit2) << 2) | (toBit(bit1) << 1) | toBit(bit0));
    }

    /**
     * An omitted bit15 makes the short negative. isBitClear still reads every bit correctly
     * because it masks exactly one bit.
     */
    public static short packBits(boolean bit0, boolean bit1, boolean bit2, boolean bit3, boolean bit4, boolean bit5, boolean bit6, boolean bit7, boolean bit8, boolean bit9, boolean bit10, boolean bit11, boolean bit12, boolean bit13, boolean bit14, boolean bit15) {
        return (short) ((toBit(bit15) << 15) | (toBit(bit14) << 14) | (toBit(bit13) << 13) | (toBit(bit12) << 12) | (toBit(bit11) << 11) | (toBit(bit10) << 10) | (toBit(bit9) << 9) | (toBit(bit8) << 8) | (toBit(bit7) << 7) | (toBit(bit6) << 6) | (toBit(bit5) << 5) | (toBit(bit4) << 4) | (toBit(bit3) << 3) | (toBit(bit2) << 2) | (toBit(bit1) << 1) | toBit(bit0));
    }

    // An included field is marked by a cleared bit, an omitted one by a set bit.
    public static byte toBit(boolean isIncluded) {
        return isIncluded ? includedBit : omittedBit;
    }

    /**
     * Byte headers widen into the short parameter. A negative byte sign-extends into bits 8 to 15,
     * which leaves bits 0 to 7 unchanged. Example: head 2, bit 1 gives 2 & 2 = 2, so the result is
     * false and the field was omitted.
     */
    public static boolean isBitClear(short head, int bit) {
        return (head & (1 << bit)) == 0;
    }

    /**
     * Packs up to 8 presence flags, argument n at bit n, like packBits.
     */
    public static byte of(boolean... included) {
        // An empty argument list leaves head at 0, the header meaning every field is present.
        int head = 0;
        for (int i = 0; i < included.length; i++) {
            // This matches the fixed-arity packBits. For (false, true), i = 0 adds 1 << 0 and i =
            // 1 adds 0, so head is 1.
            head |= toBit(included[i]) << i;
        }
        return (byte) head;
    }

    /**
     * Delegates to of, so the result is a byte.
     */
    public static byte pack(boolean... included) {
        return of(included);
    }

    /**
     * A header of more than eight fields is a short, as with packBits: these forms keep bits 8 and
     * up, which the byte of pack(boolean...) would cut.
     */
    public static short pack(boolean bit0, boolean bit1, boolean bit2, boolean bit3, boolean bit4, boolean bit5, boolean bit6, boolean bit7, boolean bit8, boolean bit9, boolean bit10) {
        // Java prefers a fixed-arity overload to a varargs one, so a call with exactly eleven
        // flags binds here rather than to pack(boolean...).
        return packBits(bit0, bit1, bit2, bit3, bit4, bit5, bit6, bit7, bit8, bit9, bit10);
    }

    public static short pack(boolean bit0, boolean bit1, boolean bit2, boolean bit3, boolean bit4, boolean bit5, boolean bit6, boolean bit7, boolean bit8, boolean bit9, boolean bit10, boolean bit11, boolean bit12) {
        // The same applies to thirteen flags. Calls with any other count of flags bind to
        // pack(boolean...) and its byte result.
        return packBits(bit0, bit1, bit2, bit3, bit4, bit5, bit6, bit7, bit8, bit9, bit10, bit11, bit12);
    }

    /**
     * Same test as isBitClear: it returns true when the field's bit is clear, meaning the field
     * was included.
     */
    public static boolean isNonNull(short head, int bit) {
        return isBitClear(head, bit);
    }

    /**
     * The constructor is package-private; every member is static, so callers need no instance.
     */
    BitPacker() {}
}
