/*
 * Holds the working directory, streams, environment and properties a command runs with, plus a
 * Terminal over those streams. runWith puts a context in a thread-local slot while a supplier
 * runs. current falls back to a default built on first use over the System streams, environment
 * and properties. BaseCommand reads current in its constructor, so a command uses the context that
 * is active when the command object is built.
 */
package com.torronix.enterprise.cli;

import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/**
 * Working directory, I/O streams, environment and properties a command runs with.
 */
public final class CommandContext implements AutoCloseable {
    private static final ThreadLocal<CommandContext> current = new ThreadLocal<>();

    public final Path workDir;
    public final PrintStream out;
    public final PrintStream err;
    public final InputStream input;
    public final Map<String, String> env;
    public final Properties properties;
    public final Terminal terminal;
    /**
     * Copy-on-write, so close loops over a snapshot and a hook's remove handle can run at any time
     * without disturbing that loop.
     */
    private final List<ShutdownHook> shutdownHooks = new CopyOnWriteArrayList<>();

    public CommandContext(Path dir, PrintStream out, PrintStream err, InputStream in, Map<String, String> env, Properties properties) {
        this.workDir = dir;
        this.out = out;
        this.err = err;
        this.input = in;
        this.env = env;
        this.properties = properties;
        this.terminal = new Terminal(in, out, err);
    }

    public interface ShutdownHook {
        void run() throws Exception;
    }

    /**
     * The default is built on the first defaultInstance call, and it captures the absolute working
     * directory at that moment.
     */
    private static final class DefaultHolder {
        public static final CommandContext INSTANCE = new CommandContext(
                Paths.get("").toAbsolutePath(),
                System.out,
                System.err,
                System.in,
                System.getenv(),
                System.getProperties()
        );
    }

    static CommandContext defaultInstance() {
        return DefaultHolder.INSTANCE;
    }

    /**
     * Run the supplier with this context assigned to the current thread.
     */
    public <T> T runWith(Supplier<T> supplier) {
        // A nested runWith restores the outer context when it returns.
        CommandContext previous = current.get();
        current.set(this);
        try {
            return supplier.get();
        } finally {
            // Removing instead of setting null leaves no entry for threads that had no context
            // before, and this runs even when the supplier throws.
            if (previous == null) {
                current.remove();
            } else {
                current.set(previous);
            }
        }
    }

    /**
     * Gives you the context for the current thread, or the default one if none is assigned.
     */
    public static CommandContext current() {
        var context = current.get();
        if (context == null) {
            return defaultInstance();
        } else {
            return context;
        }
    }

    public AutoCloseable addShutdownHook(ShutdownHook shutdownHook) {
        shutdownHooks.add(shutdownHook);
        // The handle removes only the first matching registration, so a hook added twice needs two
        // handles. Closing a handle a second time does nothing.
        return () -> shutdownHooks.remove(shutdownHook);
    }

    /**
     * Close the context and call all registered shutdown hooks.
     */
    @Override
    public void close() {
        if (shutdownHooks.isEmpty()) {
            return;
        }
        Exception thrown = null;
        // Every hook runs even after earlier ones fail. For example, if one hook throws
        // IOException and a later one IllegalStateException, close throws a RuntimeException
        // wrapping the IOException, with the other suppressed on it.
        for (ShutdownHook shutdownHook : shutdownHooks) {
            try {
                shutdownHook.run();
            } catch (Exception e) {
                if (thrown == null) {
                    thrown = e;
                } else {
                    thrown.addSuppressed(e);
                }
            }
        }
        if (thrown != null) {
            if (thrown instanceof RuntimeException) {
                throw (RuntimeException) thrown;
            } else {
                throw new RuntimeException(thrown);
            }
        }
    }
}
