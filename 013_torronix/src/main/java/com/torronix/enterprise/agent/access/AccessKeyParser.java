/*
 * Parses access-key text into an AccessKeyRegistry or an error message. Both entry points feed
 * each entry to add, which fills one insertion-ordered map and stops at the first malformed entry.
 * Blank entries are skipped, and a later entry for the same host replaces its earlier key.
 */
package com.torronix.enterprise.agent.access;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads access keys written as host=key: separated by ';' in the environment variable, one per
 * line in the key file (lines starting with '#' are comments).
 */
final class AccessKeyParser {

    static final class ParseResult {
        private final String error;
        private final AccessKeyRegistry registry;

        private ParseResult(String error, AccessKeyRegistry registry) {
            this.error = error;
            this.registry = registry;
        }

        boolean isFailure() {
            return error != null;
        }

        String getError() {
            return error;
        }

        AccessKeyRegistry getRegistry() {
            return registry;
        }
    }

    static ParseResult parse(String value) {
        Map<String, String> keys = new LinkedHashMap<>();
        // split drops trailing empty strings and add skips blank entries, so an empty value gives
        // an empty registry, not a failure.
        for (String entry : value.split(";")) {
            String error = add(keys, entry);
            if (error != null) {
                return new ParseResult(error, null);
            }
        }
        return new ParseResult(null, new AccessKeyRegistry(keys));
    }

    static ParseResult parse(Reader reader) throws IOException {
        Map<String, String> keys = new LinkedHashMap<>();
        BufferedReader lines = new BufferedReader(reader);
        String line;
        while ((line = lines.readLine()) != null) {
            // Only whole comment lines are skipped, so a '#' later in a line stays part of it. The
            // reader is not closed here.
            if (line.trim().startsWith("#")) {
                continue;
            }
            String error = add(keys, line);
            if (error != null) {
                return new ParseResult(error, null);
            }
        }
        return new ParseResult(null, new AccessKeyRegistry(keys));
    }

    private static String add(Map<String, String> keys, String entry) {
        String trimmed = entry.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        int eq = trimmed.indexOf('=');
        // Rejects entries with no '=' (eq -1), an empty host ('=k', eq 0) or an empty key ('h=',
        // eq at the end). Because the entry is trimmed first, 'h= ' is rejected too.
        if (eq <= 0 || eq == trimmed.length() - 1) {
            // The entry may hold a key, so the message leaves it out.
            return "entry " + (keys.size() + 1) + " is not of the form host=key";
        }
        // The hosts before the first '=' share everything after it, so 'a, b=k=1' maps both a and
        // b to 'k=1'.
        for (String host : trimmed.substring(0, eq).split(",")) {
            keys.put(host.trim(), trimmed.substring(eq + 1).trim());
        }
        return null;
    }

    private AccessKeyParser() {
    }
}
