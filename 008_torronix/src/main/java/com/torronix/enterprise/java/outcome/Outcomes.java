package com.torronix.enterprise.java.outcome;

import com.torronix.enterprise.java.result.Result;

import java.util.function.Function;

public final class Outcomes {

    private Outcomes() {
    }

    /**
     * Maps the value of a successful outcome (right), or throws its failure (left).
     */
    public static <E extends Exception, T, R> R mapOrThrow(Result<E, T> outcome, Function<? super T, ? extends R> mapper) throws E {
        if (outcome.isLeft()) {
            throw outcome.getLeft();
        }
        return mapper.apply(outcome.getRight());
    }
}
