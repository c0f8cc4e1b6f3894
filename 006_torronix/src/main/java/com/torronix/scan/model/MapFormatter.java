/*
 * Turns a map into text with entries in key order, so equal maps give the same string whatever
 * their iteration order; nested maps are formatted recursively.
 */
package com.torronix.scan.model;

import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

/**
 * Formats a map so that it is deterministic in the key order.
 */
public class MapFormatter {

    public static <K, V> String format(@Describe Map<K,V> map) {
        if (map == null) {
            return null;
        }
        // A SortedMap keeps its own ordering; other maps are copied into a TreeMap, which needs
        // mutually comparable keys.
        SortedMap<K, V> sortedMap = map instanceof SortedMap ? (SortedMap<K, V>) map : new TreeMap<>(map);
        Set<Map.Entry<K, V>> entries = sortedMap.entrySet(); //get sorted set of entries
        return entries.stream()
                .map(entry -> {
                    K key = entry.getKey();
                    V value = entry.getValue();
                    if (value instanceof Map) {
                        // Example: b=1 and a mapped to {y=2, x=3} give [a:[x:3], [y:2]], [b:1]; an
                        // empty map gives an empty string.
                        return "[" + key + ":" + format((Map) value) + "]";
                    }
                    else {
                        return "[" + key + ":" + value + "]";
                    }

                })
                .collect(Collectors.joining(", "));
    }

}
