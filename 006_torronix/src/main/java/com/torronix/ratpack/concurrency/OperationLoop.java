/*
 * Builds operations that run a sequence of operations strictly one after another. Each step asks a
 * NextSource for a promise of an optional operation, runs it if present, and then takes the next
 * step. The loop ends when the source yields an empty optional, or when the cancellation token is
 * found cancelled before a step. The static helpers adapt iterables, iterators, suppliers and a
 * repeated boolean promise into sources. They differ in whether cancellation ends the loop quietly
 * or fails it with a CancellationException.
 */
package com.torronix.ratpack.concurrency;

import java.util.Iterator;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.torronix.enterprise.util.lang.MutableRef;

import com.torronix.ratpack.support2.PromiseOptionals;

import ratpack.exec.Operation;
import ratpack.exec.Promise;
import ratpack.func.Function;

/**
 * Runs the operations supplied by a source one after another, until the source yields none
 * or the cancellation token is cancelled.
 */
public final class OperationLoop {

    private final CancellationToken cancellationToken;
    private final NextSource next;

    private OperationLoop(CancellationToken cancellationToken, NextSource next) {
        this.cancellationToken = cancellationToken;
        this.next = next;
    }

    public static OperationLoop of(CancellationToken cancellationToken, NextSource next) {
        return new OperationLoop(cancellationToken, next);
    }

    public static OperationLoop of(NextSource next) {
        return of(CancellationToken.never(), next);
    }

    public static Operation run(NextSource next) {
        return of(next).toOperation();
    }

    /**
     * An operation loop that repeatedly performs the provided operation until it succeeds with {@code false}.
     */
    public static Operation whileNotDone(CancellationToken cancellationToken, Promise<Boolean> next) {
        // Holds the last boolean the promise produced. Starting at true guarantees at least one
        // run; for example, results true, true, false mean three runs.
        MutableRef<Boolean> notDone = MutableRef.of(true);
        return run(cancellationToken, () -> Promise.sync(() -> {
            if (notDone.get()) {
                // The same promise is subscribed again every round, and its value is stored before
                // the next check.
                return Optional.of(next.operation(notDone::set));
            } else {
                return Optional.empty();
            }
        }));
    }

    public static Operation run(CancellationToken cancellationToken, NextSource next) {
        return of(cancellationToken, next).toOperation();
    }

    public static <T> OperationLoop forEach(Iterable<T> things, Function<? super T, Operation> work) {
        return forEach(things.iterator(), work);
    }

    public static <T> OperationLoop forEach(Iterator<T> iterator, Function<? super T, Operation> work) {
        // Converted once so it can be called inside the source lambda, which cannot throw checked
        // exceptions.
        java.util.function.Function<? super T, Operation> f = work.toFunction();
        return of(() ->
            iterator.hasNext()
                ? Promise.value(Optional.ofNullable(f.apply(iterator.next())))
                : PromiseOptionals.empty()
        );
    }

    public static <T> OperationLoop forEach(Iterable<T> things, Function<? super T, Operation> work, CancellationToken cancellationToken) {
        return forEach(cancellationToken, things, work);
    }

    public static <T> OperationLoop forEach(CancellationToken cancellationToken, Iterable<T> things, Function<? super T, Operation> work) {
        // Once cancelled, the remaining items are skipped by returning null, and the loop finishes
        // successfully.
        return forEach(things, t -> cancellationToken.isCancelled() ? null : work.apply(t));
    }

    public static <T> Operation run(CancellationToken cancellationToken, Iterable<T> things, Function<? super T, Operation> work) {
        // Same quiet stop on cancellation as above, returned directly as an operation.
        return forEach(things, t -> cancellationToken.isCancelled() ? null : work.apply(t)).toOperation();
    }

    public static <T> OperationLoop forEach(Iterable<T> things, CancellationToken cancellationToken, Function<? super T, Operation> work) {
        return forEach(things, t -> {
            // Unlike the variants that take the token first or last, this one fails the loop with
            // a CancellationException at the next item.
            cancellationToken.throwIfCancelled();
            return work.apply(t);
        });
    }

    public static <T> OperationLoop forEach(Iterator<T> things, CancellationToken cancellationToken, Function<? super T, Operation> work) {
        return forEach(things, t -> {
            cancellationToken.throwIfCancelled();
            return work.apply(t);
        });
    }

    public static <T> Operation run(Iterable<T> things, Function<? super T, Operation> work) {
        return forEach(things, work).toOperation();
    }

    public static Operation runWhilePresent(Supplier<? extends Optional<Operation>> factory) {
        // The factory is called once per step; an empty optional ends the loop.
        return of(() -> Promise.value(factory.get())).toOperation();
    }

    public static OperationLoop chain(Iterable<Operation> src) {
        return chain(src, CancellationToken.never());
    }

    public static OperationLoop chain(Iterable<Operation> src, CancellationToken cancellationToken) {
        Iterator<Operation> it = src.iterator();
        // Cancellation is checked here rather than by the loop, whose own token for chain is never
        // cancelled.
        return of(() -> Promise.value(
            (!cancellationToken.isCancelled() && it.hasNext())
                ? Optional.of(it.next())
                : Optional.empty()
        ));
    }

    public static Operation run(CancellationToken cancellationToken, Iterable<Operation> operations) {
        return chain(operations, cancellationToken).toOperation();
    }

    public Operation toOperation() {
        // Nothing runs until the operation is executed. Each execution starts a fresh walk of the
        // source, and iterator-based sources are used up by the first run.
        return Operation.of(this::step);
    }

    private void step() {
        if (!cancellationToken.isCancelled()) {
            // Each operation's completion triggers the next step, so at most one operation from
            // the source runs at a time; cancellation is checked again before the source is asked
            // for more.
            next.get().then(opOpt -> opOpt.ifPresent(
                (Consumer<Operation>) op -> op.then(this::step)
            ));
        }
    }

    public interface NextSource {
        Promise<Optional<Operation>> get();
    }

}
