package com.torronix.enterprise.java.result;

import java.util.function.Consumer;

/**
 * One of two values: a left or a right.
 */
public final class Result<L, R> {

    private final L left;
    private final R right;
    private final boolean isLeft;

    private Result(L left, R right, boolean isLeft) {
        this.left = left;
        this.right = right;
        this.isLeft = isLeft;
    }

    public static <L, R> Result<L, R> left(L value) {
        return new Result<>(value, null, true);
    }

    public static <L, R> Result<L, R> right(R value) {
        return new Result<>(null, value, false);
    }

    /**
     * A success is the left value, a failure the right one.
     */
    public static <L, R> Result<L, R> success(L value) {
        return left(value);
    }

    public static <L, R> Result<L, R> failure(R value) {
        return right(value);
    }

    public boolean isLeft() {
        return isLeft;
    }

    public boolean isRight() {
        return !isLeft;
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }

    /**
     * Exactly one of the two consumers runs.
     */
    public void consume(Consumer<? super L> onLeft, Consumer<? super R> onRight) {
        if (isLeft) {
            onLeft.accept(left);
        } else {
            onRight.accept(right);
        }
    }
}
