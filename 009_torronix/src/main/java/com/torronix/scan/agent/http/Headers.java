/*
 * Holds the user-specified request headers as an ordered map from validated names to lists of
 * validated values, and checks every addition against name, value, count and total-size rules
 * before storing it. The validation classes run inside add: building a HeaderName or HeaderValue
 * rejects bad text first, then validateAdd checks the limits against the current entries. asMap
 * turns the entries into plain strings for sizing and for callers. copy() returns an unmodifiable
 * snapshot, and equals compares headers by content, so a copy equals the headers it came from.
 */
package com.torronix.scan.agent.http;

import com.torronix.scan.plugin.internal.StringUtils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.IntPredicate;
import java.util.function.ToIntFunction;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class Headers {

    /**
     * Keys compare case-sensitively on the exact name, so "X-Trace" and "x-trace" become two
     * separate entries. The public constructor keeps insertion order through LinkedHashMap. The
     * private one holds whatever map copy() passes, which is unmodifiable.
     */
    private final Map<HeaderName, List<HeaderValue>> entries;

    private Headers(Map<HeaderName, List<HeaderValue>> headers) {
        this.entries = headers;
    }

    public Headers() {
        this.entries = new LinkedHashMap<>();
    }

    /**
     * Checks run in a fixed order: the name rules, then the value rules, then the count and size
     * limits. The new value is appended only if all of them pass, so a rejected call leaves the
     * entries unchanged.
     */
    public void add(String name, String value) {
        HeaderName headerName = new HeaderName(name);
        HeaderValue headerValue = new HeaderValue(value);
        HeaderValidator.validateAdd(this, headerName.name, HeaderValue.toText(headerValue));
        // Repeating a name appends to that name's list in call order instead of replacing the
        // earlier value. The intersection cast makes the lambda serializable.
        entries.computeIfAbsent(headerName, (Function<HeaderName, List<HeaderValue>> & Serializable) k -> new LinkedList<>()).add(headerValue);
    }

    /**
     * Each call builds a new map from the current entries. Collectors.toMap promises no particular
     * map type, so callers should not count on insertion order being kept. Every value list is a
     * fresh list of plain strings.
     */
    public Map<String, List<String>> asMap() {
        return entries.entrySet().stream()
            .collect(Collectors.toMap(
                (Function<Map.Entry<HeaderName, List<HeaderValue>>, String> & Serializable) it -> it.getKey().name,
                (Function<Map.Entry<HeaderName, List<HeaderValue>>, List<String>> & Serializable) e ->
                    e.getValue().stream().map((Function<HeaderValue, String> & Serializable) HeaderValue::toText).collect(Collectors.toList())
            ));
    }

    /**
     * Each value list is copied into a new LinkedList and wrapped as unmodifiable, so the snapshot
     * does not change when the source Headers gains values later.
     */
    private static Map<HeaderName, List<HeaderValue>> copyEntries(Map<HeaderName, List<HeaderValue>> headers) {
        return headers.entrySet().stream()
            .collect(Collectors.toMap(
                (Function<Map.Entry<HeaderName, ?>, HeaderName> & Serializable) Map.Entry::getKey,
                (Function<Map.Entry<HeaderName, List<HeaderValue>>, List<HeaderValue>> & Serializable) e ->
                    Collections.unmodifiableList(new LinkedList<>(e.getValue()))
            ));
    }

    public Headers copy() {
        // Because the outer map is also wrapped as unmodifiable, calling add on a copy throws
        // UnsupportedOperationException once validation passes.
        return new Headers(Collections.unmodifiableMap(copyEntries(entries)));
    }

    /**
     * Wraps a header name so that the name rules are checked once, when the object is built.
     * Equality and hashing use the exact, case-sensitive string.
     */
    private static final class HeaderName {

        private final String name;

        private HeaderName(String name) {
            HeaderValidator.validateName(name);
            this.name = Objects.requireNonNull(name);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            HeaderName that = (HeaderName) o;
            return Objects.equals(name, that.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name);
        }

    }

    /**
     * Wraps a header value that has already passed validateValue. toText is the only way other
     * code reads the string back out.
     */
    private static final class HeaderValue {

        private final String value;

        private HeaderValue(String value) {
            HeaderValidator.validateValue(value);
            this.value = Objects.requireNonNull(value);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            HeaderValue that = (HeaderValue) o;
            return Objects.equals(value, that.value);
        }


        @Override
        public int hashCode() {
            return Objects.hash(value);
        }

        static String toText(HeaderValue v) {
            return v.value;
        }

    }

    /**
     * Compares the entry maps by content, using map and list equality. Two Headers with the same
     * names and the same values in the same per-name order are equal, whether or not either one is
     * a copy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Headers headers = (Headers) o;
        return Objects.equals(entries, headers.entries);
    }

    @Override
    public int hashCode() {
        return Objects.hash(entries);
    }

    private static final class HeaderValidator {

        /**
         * Allows only ASCII letters, digits, underscore and hyphen, with at least one character,
         * so a name with a space or a colon is rejected.
         */
        private static final Pattern NAME_PATTERN = Pattern.compile("[a-zA-Z0-9_\\-]+");
        /**
         * Stored in lower case with Locale.ROOT so that validateName can check membership without
         * regard to case. HttpClient.connect sets Content-Type and Accept-Encoding itself.
         */
        static final Set<String> RESERVED_HEADERS = Stream.of(
            "Host",
            "Content-Length",
            "Transfer-Encoding",
            "Content-Type",
            "Authentication",
            "Accept-Encoding"
        )
        .map((Function<String, String> & Serializable) s -> s.toLowerCase(Locale.ROOT))
        .collect(Collectors.toSet());

        static void validateAdd(Headers existingHeaders, String headerName, String headerValue) {

            // The limit counts distinct names, not values. With 100 names already stored, adding a
            // further value even under an existing name throws.
            if (existingHeaders.entries.size() >= 100) {
                throw new IllegalArgumentException(String.format("The maximum number of headers that can be specified is %d", 100));
            }

            // The total counts each distinct name once, plus the length of every value. For
            // example, with {"X-A": ["ab"]}, adding "X-B" with "cd" gives names 3+3=6 and values
            // 2+2=4, a total of 10. Only totals above 5000 are rejected.
            int maxHeadersSize = sizeOfNames(existingHeaders, headerName)
                + sizeOfValues(existingHeaders.asMap().values(), headerValue);
            if (maxHeadersSize > 5000) {
                throw new IllegalArgumentException(String.format("The max number of characters of all the specified headers, including their name," +
                    " must be lower than %d", 5000));
            }

        }

        static void validateName(String name) {
            // The null or empty check comes before the regex, so a null name gets an
            // IllegalArgumentException rather than a NullPointerException from the matcher.
            if (StringUtils.isNullOrEmpty(name) || !NAME_PATTERN.matcher(name).matches()) {
                throw new IllegalArgumentException(String.format("Header name is not valid: %s", name));
            }
            if (RESERVED_HEADERS.contains(name.toLowerCase(Locale.ROOT))) {
                throw new IllegalArgumentException(String.format("Specifying a value for header %s is disallowed", name));
            }
        }

        static void validateValue(String value) {
            if (StringUtils.isNullOrEmpty(value) || !isPrintable(value)) {
                throw new IllegalArgumentException(String.format("Header value is not valid: %s", value));
            }
        }

        /**
         * Accepts tab and the characters 32 to 126 only. CR, LF and any non-ASCII character such
         * as 'é' (233) make the value invalid.
         */
        private static boolean isPrintable(String value) {
            return value.chars().allMatch((IntPredicate & Serializable) i -> i == '\t' || i >= 32 && i <= 126);
        }

        private static int sizeOfNames(Headers existingHeaders, String headerName) {
            // The new name goes into a set together with the existing names, so adding to a name
            // that is already present does not count its length twice.
            Set<String> names = new HashSet<>(existingHeaders.asMap().keySet());
            names.add(headerName);
            return names.stream().mapToInt((ToIntFunction<String> & Serializable) String::length).sum();
        }

        private static int sizeOfValues(Collection<List<String>> existingValues, String headerValue) {
            return existingValues.stream()
                    .mapToInt((ToIntFunction<List<String>> & Serializable) v -> v.stream().mapToInt((ToIntFunction<String> & Serializable) String::length).sum())
                    .sum() + headerValue.length();
        }

    }

}
