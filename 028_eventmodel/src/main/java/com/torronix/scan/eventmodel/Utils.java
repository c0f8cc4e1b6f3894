/*
 * Renders maps as comma-joined bracketed key:value entries; null input returns null, and an empty
 * map gives an empty string.
 */
package com.torronix.scan.eventmodel;

import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class Utils {
    // Entries are emitted in key order so the result does not depend on the map's iteration order.
    public static <K, V> String asStableString(@Nullable Map<K, V> map) {
        if (map == null) {
            return null;
        }
        // A new TreeMap sorts keys by natural order, so unsorted maps need Comparable, non-null
        // keys; a SortedMap passed in keeps its own comparator.
        SortedMap<K, V> sorted = map instanceof SortedMap ? (SortedMap<K, V>) map : new TreeMap<>(map);
        return sorted.entrySet().stream().map(e -> {
            Object value;
            Object key = e.getKey();
            Object entryValue = e.getValue();
            if (entryValue instanceof Map) {
                // Nested maps recurse, so {b=1, a={d=2, c=3}} gives [a:[c:3], [d:2]], [b:1].
                value = asStableString((Map) entryValue);
            } else {
                value = entryValue;
            }
            return "[" + key + ":" + value + "]";
        }).collect(Collectors.joining(", "));
    }
}
