/*
 * Folds an iterable through promise-returning functions one item at a time, passing the running
 * value to each call and storing its result for the next; sum uses this to add longs.
 */
package com.torronix.ratpack.concurrency;

import com.torronix.enterprise.util.lang.MutableRef;

import ratpack.exec.Promise;
import ratpack.func.BiFunction;
import ratpack.func.Function;

public final class PromiseFolds {

    public static <T, R> Promise<R> fold(
        R initial,
        Iterable<T> things,
        BiFunction<? super T, ? super R, ? extends Promise<R>> function
    ) {
        // For example, summing items that give 2 and 3 goes from 0 to 2, then to 5. An empty
        // iterable yields the initial value.
        MutableRef<R> ref = MutableRef.of(initial);
        return OperationLoop.forEach(things, t -> function.apply(t, ref.get()).operation(ref::set))
            .toOperation()
            .map(ref::get);
    }

    public static <T> Promise<Long> sum(Iterable<T> things, Function<? super T, ? extends Promise<Long>> function) {
        return fold(0L, things, (t, r) -> function.apply(t).map(i -> r + i));
    }

    private PromiseFolds() {}
}
