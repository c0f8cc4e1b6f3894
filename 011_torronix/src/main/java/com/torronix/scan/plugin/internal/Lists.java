/*
 * Static list helpers; copyOf gives callers a snapshot that later changes to the source list
 * cannot reach.
 */
package com.torronix.scan.plugin.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Lists {

    /**
     * An unmodifiable copy; empty for null.
     */
    public static <T> List<T> copyOf(List<? extends T> list) {
        return list == null || list.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(list));
    }

    private Lists() {
    }
}
