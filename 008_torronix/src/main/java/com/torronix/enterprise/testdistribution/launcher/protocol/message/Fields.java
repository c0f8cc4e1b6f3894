/*
 * Writes and reads string lists and string-to-string maps on a Kryo stream as a var-int count
 * followed by the entries. Each read method must consume exactly the layout its matching write
 * method produces. readMap hands entries back in the order they were written.
 */
package com.torronix.enterprise.testdistribution.launcher.protocol.message;

import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Input;
import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.io.Output;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The collection fields of launcher messages: a count, then each string (a map: each key and value).
 */
public final class Fields {

    private Fields() {
    }

    /**
     * The count goes first so the reader can size its loop. With optimizePositive true, a small
     * count such as 3 fits in one byte.
     */
    public static void writeStrings(Output output, Collection<String> values) {
        output.writeVarInt(values.size(), true);
        values.forEach(output::writeString);
    }

    /**
     * Returns a new mutable list. Its capacity comes from the count, so a count of 0 gives an
     * empty list without reading any strings.
     */
    public static List<String> readStrings(Input input) {
        int count = input.readVarInt(true);
        List<String> values = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            values.add(input.readString());
        }
        return values;
    }

    public static void writeMap(Output output, Map<String, String> values) {
        output.writeVarInt(values.size(), true);
        values.forEach((key, value) -> {
            output.writeString(key);
            output.writeString(value);
        });
    }

    /**
     * A LinkedHashMap keeps the writer's entry order. If a key repeats, the entry stays where it
     * was first seen but keeps the later value.
     */
    public static Map<String, String> readMap(Input input) {
        int count = input.readVarInt(true);
        Map<String, String> values = new LinkedHashMap<>();
        for (int i = 0; i < count; i++) {
            // Java evaluates arguments left to right, so the key is read before the value,
            // matching writeMap.
            values.put(input.readString(), input.readString());
        }
        return values;
    }

}
