/*
 * Collects values while holding the first one in a field and allocating an ArrayList only when a
 * second value arrives. For example, one add makes build return a singleton list, and three adds
 * return an ArrayList of three. When there are two or more values, build returns the builder's own
 * list rather than a copy.
 */
package com.torronix.scan.plugin.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListBuilder<T> {

    public static <T> List<T> copyOf(List<T> list) {
        ListBuilder<T> builder = new ListBuilder<>();
        list.forEach(builder::add);
        return builder.build();
    }

    private List<T> list;
    private T single;

    public ListBuilder<T> add(T value) {
        if (list == null) {
            if (single == null) {
                single = value;
            } else {
                list = new ArrayList<>(4);
                list.add(single);
                list.add(value);
            }
        } else {
            list.add(value);
        }
        return this;
    }

    public List<T> build() {
        if (single == null) {
            return Collections.emptyList();
        }
        if (list == null) {
            return Collections.singletonList(single);
        }
        return list;
    }

}
