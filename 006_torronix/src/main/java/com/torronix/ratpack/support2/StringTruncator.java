/*
 * Shortens strings to a maximum number of code points without splitting surrogate pairs. truncate
 * counts code points and cuts only when the limit is passed. TruncatingBuilder adds several
 * strings toward one shared code-point limit and records whether anything was dropped.
 */
package com.torronix.ratpack.support2;

public final class StringTruncator {

    private StringTruncator() {
    }

    public static String truncate(String string, int length) {
        // A string's UTF-16 length is never below its code-point count. So a string whose length
        // is within the limit is returned untouched.
        if (string.length() <= length) {
            return string;
        }

        if (length == 0) {
            return "";
        }

        // counts code points, a surrogate pair counting as one
        boolean lastWasHighSurrogate = false;
        int charCount = 0;
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            if (Character.isLowSurrogate(c)) {
                if (lastWasHighSurrogate) {
                    lastWasHighSurrogate = false;
                    continue;
                }
            } else {
                lastWasHighSurrogate = Character.isHighSurrogate(c);
            }
            charCount++;

            // Stops as soon as the limit is passed. With limit 2 on "a", one surrogate-pair
            // character, "b", "c", it triggers at "b" and keeps "a" plus the pair.
            if (charCount > length) {
                StringBuilder builder = new StringBuilder();
                string.codePoints().limit(length).forEach(builder::appendCodePoint);
                return builder.toString();
            }
        }

        // Reached when the string has more chars than the limit but not more code points, e.g.
        // limit 3 on "a" followed by two surrogate pairs.
        return string;
    }

    public static TruncatingBuilder builder(int max) {
        return new TruncatingBuilder(max);
    }

    public static class TruncatingBuilder {
        private final StringBuilder buffer = new StringBuilder();
        private final int max;
        /**
         * Can reach at most max + 1, and that extra step is how overflowed detects that something
         * was dropped.
         */
        private int count;

        private TruncatingBuilder(int max) {
            this.max = max;
        }

        public boolean append(String string) {
            if (count <= max) {
                // Takes one code point more than still fits. With max 3 and count 2, appending
                // "xyz" stores "x", counts "y" without storing it, and returns false.
                string.codePoints().limit(max + 1 - count).forEach(codePoint -> {
                    if (count++ < max) {
                        buffer.appendCodePoint(codePoint);
                    }
                });
                return count <= max;
            }
            return false;
        }

        public String build() {
            return buffer.toString();
        }

        /**
         * Clamped because count can be max + 1 after an overflow.
         */
        public int length() {
            return Math.min(count, max);
        }

        public boolean overflowed() {
            return count > max;
        }
    }
}
