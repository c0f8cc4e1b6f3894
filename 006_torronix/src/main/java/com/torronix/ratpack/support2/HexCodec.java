/*
 * Converts between byte arrays and lowercase hexadecimal strings, and passes null through in both
 * directions.
 */
package com.torronix.ratpack.support2;

import com.google.common.io.BaseEncoding;
import com.torronix.nullability.Nullable;

public final class HexCodec {
    private static final BaseEncoding HEX = BaseEncoding.base16().lowerCase();

    @Nullable
    public static String encode(@Nullable byte[] hash) {
        if (hash == null) {
            return null;
        }
        return HEX.encode(hash);
    }

    @Nullable
    public static byte[] decode(@Nullable String s) {
        if (s == null) {
            return null;
        }
        // The lowercase base16 decoder throws IllegalArgumentException on odd length or on
        // characters outside its alphabet, uppercase ones included. For example, "0a" decodes to
        // the single byte 10.
        return HEX.decode(s);
    }

    private HexCodec() {
    }

}
