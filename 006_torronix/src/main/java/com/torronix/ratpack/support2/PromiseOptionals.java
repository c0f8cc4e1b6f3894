package com.torronix.ratpack.support2;

import java.util.Optional;
import java.util.OptionalLong;
import java.util.function.Supplier;

import ratpack.exec.Operation;
import ratpack.exec.Promise;
import ratpack.func.Block;
import ratpack.func.Factory;
import ratpack.func.Function;
import ratpack.util.Exceptions;
import ratpack.util.Types;

/**
 * Helpers to allow operating on {@link Promise}s that contain {@link Optional} values.
 */
public final class PromiseOptionals {

    /**
     * A cached promise of an empty optional.
     */
    private static final Promise<Optional<?>> EMPTY = Promise.value(Optional.empty());

    private PromiseOptionals() {
    }

    /**
     * A promise that is empty at the end of its execution, which makes use of a cached instance to avoid allocations.
     *
     * @param <T> the target type of the promise
     * @return an promise that is empty at the end of its execution
     */
    public static <T> Promise<Optional<T>> empty() {
        // The unchecked cast is sound because an empty Optional holds no T.
        return Types.cast(EMPTY);
    }

    /**
     * Runs the given block if the promise contains an empty optional, else continues with the present value.
     *
     * @param block to run
     * @param <T> the optional type
     * @return a promise of the present value; if empty, the given block is run instead
     */
    public static <T> Function<Promise<Optional<T>>, Promise<T>> orElseRun(Block block) {
        // route hands an empty result to the block and stops the promise there. The block must
        // complete the request, and Optional::get is only reached when a value is present.
        return in -> in.route(o -> !o.isPresent(), o -> block.execute())
                .map(Optional::get);
    }

    /**
     * Gets the value from the optional if present, else throw exception.
     *
     * @param e the exception to throw
     * @param <T> the optional type
     * @return a promise that returns the value if the optional is present, else fails with the exception
     */
    public static <T> Function<Promise<Optional<T>>, Promise<T>> orElseThrow3(Exception e) {
        // The same exception instance is thrown on every empty result, so its stack trace shows
        // where it was created, not where it was thrown.
        return in -> in.flatMap(o -> o.map(Promise::value)
                .orElseThrow(() -> e));
    }

    /**
     * Gets the value from the optional if present, else throw exception.
     *
     * @param e the supplier of the exception to throw
     * @param <T> the optional type
     * @return a promise that returns the value if the optional is present, else fails with the supplied exception
     */
    public static <T> Function<Promise<Optional<T>>, Promise<T>> orElseThrow2(Supplier<? extends Exception> e) {
        // The supplier is called only on an empty result, so each failure gets a fresh exception.
        return in -> in.flatMap(o -> o.map(Promise::value)
                .orElseThrow(e));
    }

    /**
     * Gets the value from the optional if present, else supply a promise of a new value used as default.
     *
     * @param supplier to supply the promise of a value if the result is empty
     * @param <T> the target type of the promise
     * @return a promise that returns the value if the optional is present, else the supplied promise
     */
    public static <T> Function<Promise<Optional<T>>, Promise<T>> orElseGetPromise(Factory<? extends Promise<T>> supplier) {
        // The factory runs only when the result is empty. Exceptions.uncheck rethrows its checked
        // exceptions unchecked, which fails the promise.
        return in -> in.flatMap(o -> o.map(Promise::value)
                .orElseGet(() -> Exceptions.uncheck(supplier)));
    }

    /**
     * Gets the value from the optional if present, else supply a new value used as default.
     *
     * @param supplier to supply the value if the result is empty
     * @param <T> the target type of the promise
     * @return a promise that returns the value if the optional is present, else default value
     */
    public static <T> Function<Promise<Optional<T>>, Promise<T>> orElseGet2(Factory<? extends T> supplier) {
        // The factory runs only when the result is empty, and its checked exceptions are rethrown
        // unchecked.
        return in -> in.map(o -> o.orElseGet(() -> Exceptions.uncheck(supplier)));
    }

    /**
     * Maps a present value to a new result or creates an default result if the promised result is empty.
     *
     * @param empty result supplier if the initial promise is empty
     * @param mapper to map to the result of the promise if it is present
     * @param <T> the target type of the optional
     * @param <O> the result type
     * @return a promise that returns the mapped result of the optional or default value if empty
     */
    public static <T, O> Function<Promise<Optional<T>>, Promise<O>> mapOrElse(Factory<? extends O> empty,
                                                                              Function<? super T, ? extends O> mapper) {
        // Optional.map turns a null mapper result into empty, so a present value that maps to null
        // also gets the default from the empty factory.
        return in -> in.map(o -> o.<O>map(mapper.toFunction())
                .orElseGet(() -> Exceptions.uncheck(empty)));
    }

    /**
     * Maps a present value to an optional result or leaves the promise empty if the result is absent.  If the mapping
     * function returns null, an empty optional will be returned.
     *
     * @param mapper to map to the result of the promise if it is present
     * @param <T> the target type of the optional
     * @param <O> the target type of result
     * @return a result to map to an optional of the mapped result
     */
    public static <T, O> Function<Promise<Optional<T>>, Promise<Optional<O>>> mapIfPresent(Function<? super T, ? extends O> mapper) {
        // A present value that maps to null becomes an empty optional. An empty input skips the
        // mapper.
        return in -> in.map(o ->
                o.isPresent()
                        ? Optional.ofNullable(mapper.apply(o.get()))
                        : Optional.empty());
    }

    /**
     * Like {@link #mapOrElse(Factory, Function)} except the present value is mapped to another promise.
     *
     * @param empty supplier of the result if the initial promise is empty
     * @param mapper from optional to result of the promise if it is present
     * @param <T> optional target type
     * @param <O> final result type
     * @return a promise that returns the mapped result of the optional or default value if empty
     */
    public static <T, O> Function<Promise<Optional<T>>, Promise<O>> flatMapOrElseValue(Supplier<? extends O> empty,
                                                                                       Function<? super T, ? extends Promise<O>> mapper) {
        // The empty supplier is called only when the optional is absent, and its value is wrapped
        // in a promise.
        return in -> in.flatMapIf(Optional::isPresent, o -> mapper.apply(o.get()), o -> Promise.value(empty.get()));
    }

    /**
     * Like {@link #mapOrElse(Factory, Function)} except the default value is computed in another promise.
     *
     * @param empty supplier of the result promise if the initial promise is empty
     * @param mapper from optional to result of the promise if it is present
     * @param <T> optional target type
     * @param <O> final result type
     * @return a promise that returns the mapped result of the optional or default value if empty
     */
    public static <T, O> Function<Promise<Optional<T>>, Promise<O>> flatMapOrElse(Supplier<? extends Promise<O>> empty,
                                                                                  Function<? super T, ? extends Promise<O>> mapper) {
        // Exactly one of mapper or empty is invoked, based on presence.
        return in -> in.flatMapIf(Optional::isPresent, o -> mapper.apply(o.get()), o -> empty.get());
    }

    /**
     * Maps an optional with a promise to an optional with a result promise.
     *
     * @param mapper from the optional result to the new promise
     * @param <T> the result type of the optional
     * @param <O> the final result type
     * @return a function from an optional target promise to an optional result of the mapped promise
     */
    public static <T, O> Function<Promise<Optional<T>>, Promise<Optional<O>>> flatMapOptional(Function<? super T, ? extends Promise<O>> mapper) {
        // A null result from the mapped promise becomes an empty optional.
        return flatMapNested(r -> mapper.apply(r).map(Optional::ofNullable));
    }

    /**
     * Maps a present value of an intermediate promise to an operation that should be run asynchronously.
     *
     * @param mapper from optional target type to op to run
     * @param <T> optional target type
     * @return a function from an optional promise to an operation
     */
    public static <T> Function<Promise<Optional<T>>, Operation> flatOpIfPresent(java.util.function.Function<? super T, Operation> mapper) {
        // An empty optional yields a no-op operation, and the mapper is called only for a present
        // value.
        return in -> in.flatOp(opt -> opt.map(mapper)
                .orElse(Operation.noop()));
    }

    /**
     * Supplies a promise if the initial promise is empty.
     *
     * @param supplier to supply the promise if the initial promise is empty
     * @param <T> the optional target type
     * @return a function from an optional promise to an optional
     */
    public static <T> Function<Promise<Optional<T>>, Promise<Optional<T>>> orElseSupply(Factory<? extends Promise<Optional<T>>> supplier) {
        // The present optional is passed through unchanged. The supplier is called only when the
        // optional is empty.
        return in -> in.flatMap(o -> o.isPresent()
                ? Promise.value(o)
                : (Promise<Optional<T>>) supplier.create());
    }

    /**
     * Supplies a promise if the initial promise is empty.
     *
     * @param supplier to apply default and return if the initial promise is empty
     * @param <T> the optional target type
     * @return a function from an optional promise to an optional
     */
    public static <T> Function<Promise<Optional<T>>, Promise<Optional<T>>> orElseSupplyOptional(Factory<? extends Optional<T>> supplier) {
        // The synchronous form of orElseSupply: the factory is called only for an empty optional.
        return in -> in.map(o -> o.isPresent()
                ? o
                : (Optional<T>) supplier.create());
    }

    /**
     * Like {@link #flatMapOptional(Function)} but does not wrap the promise result in an optional.
     *
     * @param mapper from optional target type to promise of new target type to wrap in promise of optional
     * @param <T> the optional target type
     * @param <O> the new target type
     * @return flatmaps an optional promise nested in a promise to a cleaned opaque one
     */
    public static <T, O> Function<Promise<Optional<T>>, Promise<Optional<O>>> flatMapNested(
            Function<? super T, ? extends Promise<Optional<O>>> mapper) {
        // Empty input reuses the cached empty promise instead of allocating a new one.
        return in -> in.flatMap(o -> o.isPresent()
                ? (Promise<Optional<O>>) mapper.apply(o.get())
                : empty());
    }

    /**
     * jdk like optional ofNullable and map combined
     * @param nullableVal nullable val
     * @param mapper to transform from T to O
     * @param <T> nullable type
     * @param <O> target type
     * @return nullable target type
     */
    public static <T, O> O mapNullable(T nullableVal, java.util.function.Function<? super T, ? extends O> mapper) {
        // The mapper is never called with null, and a null mapper result also returns null.
        return Optional.ofNullable(nullableVal)
                .map(mapper)
                .orElse(null);
    }

    public static OptionalLong toOptionalLong(Optional<Long> opt) {
        // An Optional holding a Long becomes OptionalLong.of with the unboxed value, and an empty
        // Optional becomes OptionalLong.empty().
        return opt.map(OptionalLong::of).orElse(OptionalLong.empty());
    }
}
