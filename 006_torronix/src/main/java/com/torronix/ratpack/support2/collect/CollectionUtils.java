/*
 * Static helpers that hand a new Guava immutable builder to a caller's consumer and return what it
 * filled, plus one that maps a collection into an immutable set. The results can't be modified,
 * and Guava's builders reject null elements.
 */
package com.torronix.ratpack.support2.collect;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Builds immutable collections from a consumer that fills a builder.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static <T> List<T> build(Consumer<ImmutableList.Builder<T>> filler) {
        ImmutableList.Builder<T> builder = ImmutableList.builder();
        filler.accept(builder);
        return builder.build();
    }

    /**
     * Same as build; the list keeps the order in which the filler added elements.
     */
    public static <T> List<T> buildList(Consumer<ImmutableList.Builder<T>> filler) {
        return build(filler);
    }

    /**
     * The map keeps insertion order, and Guava's builder fails on build if the filler added the
     * same key twice.
     */
    public static <K, V> Map<K, V> buildMap(Consumer<ImmutableMap.Builder<K, V>> filler) {
        ImmutableMap.Builder<K, V> builder = ImmutableMap.builder();
        filler.accept(builder);
        return builder.build();
    }

    /**
     * Equal mapped values collapse into one, so items 1 and -1 mapped with Math::abs give a set of
     * one element.
     */
    public static <T, R> Set<R> transform(Collection<T> items, Function<? super T, ? extends R> function) {
        ImmutableSet.Builder<R> builder = ImmutableSet.builder();
        items.forEach(item -> builder.add(function.apply(item)));
        return builder.build();
    }
}
