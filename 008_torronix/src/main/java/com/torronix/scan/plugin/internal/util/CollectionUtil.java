/*
 * Maps a collection to a new list of boxed longs, kept in the collection's iteration order.
 */
package com.torronix.scan.plugin.internal.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.ToLongFunction;

public final class CollectionUtil {

    public static <T> List<Long> mapToLongList(Collection<? extends T> items, ToLongFunction<? super T> mapper) {
        // Presized to the item count so adding never grows the list.
        List<Long> result = new ArrayList<>(items.size());
        for (T item : items) {
            result.add(mapper.applyAsLong(item));
        }
        return result;
    }

    private CollectionUtil() {
    }
}
