/*
 * Wraps an IdMapper so that assign, getOrAssign, get and remove each run under one lock. This
 * makes the delegate's lookup-then-store within a single call atomic against other threads. asMap
 * passes straight to the delegate.
 */
package com.torronix.scan.plugin.internal.id;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Provides simple synchronization for mutable state in an {@link IdMapper}.
 *
 * @param <T> The ID mapper value type
 * @param <I> The ID type
 */
public final class SynchronizedIdMapper<T, I> implements IdMapper<T, I> {

    private final Lock lock = new ReentrantLock();
    private final IdMapper<T, I> delegate;

    /**
     * Returns the interface type, so callers hold only the wrapper.
     */
    public static <T, I> IdMapper<T, I> synchronize(IdMapper<T, I> delegate) {
        return new SynchronizedIdMapper<T, I>(delegate);
    }

    private SynchronizedIdMapper(IdMapper<T, I> delegate) {
        this.delegate = delegate;
    }

    @Override
    public I assign(T value) {
        lock.lock();
        // The finally releases the lock even when the delegate throws, such as the AssertionError
        // DigestIdMapper raises for a repeated assign.
        try {
            return delegate.assign(value);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public I getOrAssign(T value) {
        lock.lock();
        try {
            return delegate.getOrAssign(value);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public I get(T value) {
        lock.lock();
        try {
            return delegate.get(value);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public I remove(T value) {
        lock.lock();
        try {
            return delegate.remove(value);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public Map<T, I> asMap() {
        return delegate.asMap();
    }


}
