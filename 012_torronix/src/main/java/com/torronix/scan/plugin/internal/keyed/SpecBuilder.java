package com.torronix.scan.plugin.internal.keyed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The values that make up a key, in the order they are added; two keys with equal values in the
 * same order are the same key.
 */
public final class SpecBuilder {

    private final List<Object> values = new ArrayList<>();

    SpecBuilder() {
    }

    public void add(Object value) {
        values.add(value);
    }

    public void addAll(Collection<?> values) {
        this.values.addAll(values);
    }

    List<Object> values() {
        return values;
    }
}
