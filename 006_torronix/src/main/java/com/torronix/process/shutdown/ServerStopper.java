package com.torronix.process.shutdown;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stops the registered servers when the JVM shuts down, in place of Ratpack's own shutdown hook.
 */
public final class ServerStopper {

    private static final Logger LOG = LoggerFactory.getLogger(ServerStopper.class);
    private static final List<AutoCloseable> STOPPERS = new CopyOnWriteArrayList<>();
    private static final AtomicBoolean HOOK_ADDED = new AtomicBoolean();

    private ServerStopper() {
    }

    /**
     * Adds the JVM shutdown hook, once; it runs the registered stoppers, the latest first.
     */
    public static void register() {
        if (HOOK_ADDED.compareAndSet(false, true)) {
            Runtime.getRuntime().addShutdownHook(new Thread(ServerStopper::stopAll, "server-stopper"));
        }
    }

    /**
     * Registers a stopper; closing the returned handle unregisters it.
     */
    public static AutoCloseable register(AutoCloseable stopper) {
        STOPPERS.add(stopper);
        return () -> STOPPERS.remove(stopper);
    }

    static void stopAll() {
        List<AutoCloseable> stoppers = new ArrayList<>(STOPPERS);
        for (int i = stoppers.size() - 1; i >= 0; i--) {
            try {
                stoppers.get(i).close();
            } catch (Exception e) {
                LOG.warn("Failed to stop server", e);
            }
        }
    }
}
