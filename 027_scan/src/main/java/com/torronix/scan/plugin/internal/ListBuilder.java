package com.torronix.scan.plugin.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects elements without allocating a list for zero or one element. The first element sits in
 * single, and an ArrayList is created only when a second element arrives.
 */
public final class ListBuilder<T> {

    /**
     * Builds a list out of the given elements
     */
    public static <T> List<T> build(List<T> elements) {
        ListBuilder<T> listBuilder = new ListBuilder<>();
        elements.forEach(listBuilder::add);
        return listBuilder.toList();
    }

    private List<T> items;
    private T single;

    public ListBuilder<T> add(T t) {
        if (items == null) {
            if (single == null) {
                single = t;
            } else {
                // Example: adding a then b stores a in single, then moves both into a new list
                // with room for four.
                items = new ArrayList<>(4);
                items.add(single);
                items.add(t);
            }
        } else {
            items.add(t);
        }
        return this;
    }

    /**
     * Returns an immutable empty or singleton list for zero or one element, and the backing list
     * itself otherwise.
     */
    public List<T> toList() {
        if (single == null) {
            return Collections.emptyList();
        } else if (items == null) {
            return Collections.singletonList(single);
        } else {
            return items;
        }
    }
}
