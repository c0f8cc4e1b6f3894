/*
 * Small functional helpers: one maps a Boolean to a supplied value, the other runs a side effect
 * and passes its argument through.
 */
package com.torronix.ratpack.support2;

import java.util.function.Consumer;
import java.util.function.Supplier;

import ratpack.func.Function;

public final class FunctionUtils {

    public static <O> Function<Boolean, O> choose(Supplier<O> onTrue, Supplier<O> onFalse) {
        // Only the chosen supplier is called, each time the function is applied. A null Boolean
        // fails when it is unboxed.
        return Function.when(flag -> flag, flag -> onTrue.get(), flag -> onFalse.get());
    }

    public static <T> T peek(T t, Consumer<? super T> consumer) {
        consumer.accept(t);
        return t;
    }

    private FunctionUtils() {
    }
}
