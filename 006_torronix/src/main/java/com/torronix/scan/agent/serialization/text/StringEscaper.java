/*
 * Escapes a string so it holds no raw backslash and no char below 0x20, and reverses that; both
 * static methods share no state and return the input object itself when it needs no change.
 */
package com.torronix.scan.agent.serialization.text;

/**
 * Escapes backslashes and control characters as \\ and \\uXXXX, so written strings hold printable
 * characters only. unescape reverses it.
 */
public final class StringEscaper {

    public static String escape(String value) {
        StringBuilder sb = null;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c < 0x20) {
                if (sb == null) {
                    // The builder is made only at the first char that needs escaping, with the
                    // untouched prefix copied in first, so a string with nothing to escape costs
                    // no copy.
                    sb = new StringBuilder(value.length() + 8).append(value, 0, i);
                }
                sb.append(c == '\\' ? "\\\\" : String.format("\\u%04x", (int) c));
            } else if (sb != null) {
                sb.append(c);
            }
        }
        return sb == null ? value : sb.toString();
    }

    public static String unescape(String value) {
        if (value.indexOf('\\') < 0) {
            return value;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c != '\\') {
                sb.append(c);
            } else if (value.charAt(i + 1) == '\\') {
                sb.append('\\');
                i++;
            } else {
                // Example: a tab was written as backslash, u, 0009, so chars i+2 to i+5 are 0009,
                // parsed as 9; adding 5 plus the loop's step skips all six chars.
                sb.append((char) Integer.parseInt(value.substring(i + 2, i + 6), 16));
                i += 5;
            }
        }
        return sb.toString();
    }

    private StringEscaper() {
    }
}
