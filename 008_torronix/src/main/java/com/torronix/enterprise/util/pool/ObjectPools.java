package com.torronix.enterprise.util.pool;

import com.torronix.scan.plugin.internal.dep.com.esotericsoftware.kryo.kryo5.util.Pool;

import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Pools of reusable objects, such as output buffers.
 */
public final class ObjectPools {

    private ObjectPools() {
    }

    /**
     * A pool keeping at most maximumCapacity free objects; each is reset when it comes back.
     */
    public static <T> Pool<T> create(int maximumCapacity, boolean threadSafe, Supplier<T> factory, Consumer<T> reset) {
        return new Pool<T>(threadSafe, false, maximumCapacity) {
            @Override
            protected T create() {
                return factory.get();
            }

            @Override
            public void free(T object) {
                reset.accept(object);
                super.free(object);
            }
        };
    }

    public static <T> void withPooled(Pool<T> pool, Consumer<T> action) {
        T object = pool.obtain();
        try {
            action.accept(object);
        } finally {
            pool.free(object);
        }
    }
}
