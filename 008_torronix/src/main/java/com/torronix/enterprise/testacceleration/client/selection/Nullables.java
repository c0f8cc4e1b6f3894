package com.torronix.enterprise.testacceleration.client.selection;

import java.util.function.Function;

final class Nullables {

    private Nullables() {
    }

    /**
     * The function's value, or null for a null input.
     */
    static <T, R> R map(T value, Function<T, R> function) {
        return value == null ? null : function.apply(value);
    }
}
