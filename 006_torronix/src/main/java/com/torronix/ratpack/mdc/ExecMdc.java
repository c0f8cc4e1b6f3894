package com.torronix.ratpack.mdc;

import com.google.common.reflect.TypeToken;
import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.torronix.nullability.Nullable;
import com.torronix.ratpack.uniqueid.UniqueId;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Singleton;

import org.slf4j.MDC;

import ratpack.exec.ExecInitializer;
import ratpack.exec.ExecInterceptor;
import ratpack.exec.ExecSpec;
import ratpack.exec.Execution;
import ratpack.func.Block;
import ratpack.handling.RequestId;
import ratpack.util.Types;

/**
 * Manages the MDC on a per-execution basis, carrying over baggage from the parent execution
 * when registrar is used.
 *
 * Note: MDC is only valid in a fiber context (within an {@link Execution})
 */
public final class ExecMdc {

    /**
     * Key under which each execution's single ExecMdc instance is stored in that execution's
     * registry.
     */
    private static final TypeToken<ExecMdc> TYPE_TOKEN = Types.token(ExecMdc.class);

    private static final String RID_KEY = "rid";

    private static final String SRID_KEY = "srid"; // contains the value of RID_KEY when continuing to a new fiber

    private static final String PEID_KEY = "peid";

    private static final String EID_KEY = "eid";

    public static final String SID_KEY = "sid";

    public static final String BID_KEY = "bid";

    public static final String CID_KEY = "cid";

    /**
     * Associates a value with a key within the current execution.
     *
     * @param key   the key of the value
     * @param value the value
     */
    public static void putValue(String key, String value) {
        // Writes the live MDC directly, so this works only inside a running segment; the
        // interceptor copies the MDC into contextMap when the segment ends.
        current().putMdc(key, value);
    }

    public static void putForExecution(Execution execution, String key, String value) {
        // Writes contextMap rather than the MDC, to prepare an execution that has not run yet;
        // this throws once the execution has started.
        forExecution(execution).setContextValue(key, value);
    }

    public static void putInherited(String key, String value) {
        putInheritedAs(key, value, key);
    }

    public static void putInheritedAs(String key, String value, String inheritedAsKey) {
        // The value is stored under key here, and a child execution receives it under
        // inheritedAsKey.
        current().putInheritedValue(key, value, inheritedAsKey);
    }

    /**
     * Returns the value for the given key.
     *
     * @param key the key of the value
     * @return the value, or {@code null} if none is found
     */
    public static String getValue(String key) {
        return current().getMdc(key);
    }

    public static void removeValue(String key) {
        current().removeMdc(key);
    }

    /**
     * Retrieves a snapshot of the context of this execution that can be registered
     * with another execution.
     */
    public static ExecRegistrar currentRegistrar() {
        // Reads the current MDC, so call this from within the execution whose context should be
        // carried over.
        return Execution.current().get(ExecMdc.class).snapshot();
    }

    public static Module module() {
        return new AbstractModule() {

            @Override
            protected void configure() {
                bind(MdcInterceptor.class);
                bind(MdcInitializer.class);
            }
        };
    }

    public static ExecMdc forExecution(Execution execution) {
        // Creates and attaches the instance on first access; later calls return the same one.
        return execution.maybeGet(TYPE_TOKEN)
                .orElseGet(() -> {
                    ExecMdc added = new ExecMdc(execution);
                    execution.add(TYPE_TOKEN, added);
                    return added;
                });
    }

    private final Execution execution;
    private final UniqueId idGenerator = UniqueId.generate();

    private Map<String, String> contextMap = new HashMap<>();
    private boolean started;

    @Nullable
    private Map<String, String> inheritedNames;

    public static final class MdcInitializer implements ExecInitializer {

        @Override
        public void init(Execution execution) {
            ExecMdc execMdc = forExecution(execution);
            // EID and RID are set first, and inherited parent values are applied afterwards, so
            // they overwrite any key with the same name.
            execMdc.contextMap.put(EID_KEY, execMdc.idGenerator.getEncoded());
            execution.maybeGet(RequestId.TYPE)
                    .ifPresent(requestId ->
                            execMdc.contextMap.put(RID_KEY, requestId.toString())
                    );
            // A child receives the registered snapshot, or else the parent's, including peid and
            // srid; each inherited key is recorded under its own name, so it passes on to further
            // descendants.
            execution.maybeGet(MdcSnapshot.class)
                    .or(() -> execution.maybeParent().flatMap(parent -> parent.maybeGet(ExecMdc.class)).map(ExecMdc::snapshot))
                    .ifPresent(snapshot -> {
                        Map<String, String> inherited = snapshot.values;
                        if (inherited != null) {
                            execMdc.inheritedNames = new HashMap<>(inherited.size());
                            inherited.forEach((name, value) -> {
                                execMdc.inheritedNames.put(name, name);
                                execMdc.contextMap.put(name, value);
                            });
                        }
                    });
        }
    }

    /**
     * Snapshots the MDC state at a point in time and can be used to create an execution
     * that includes those aspects.
     */
    public interface ExecRegistrar {
        void register(ExecSpec execSpec);
    }

    @Singleton
    public static final class MdcInterceptor implements ExecInterceptor {

        @Override
        public void intercept(Execution execution, ExecType execType, Block executionSegment) throws Exception {
            ExecMdc execMdc = forExecution(execution);
            // started is set before the first segment and never cleared, which blocks
            // putForExecution from then on.
            if (!execMdc.started) {
                execMdc.started = true;
            }
            // Segments may run on different threads, so the MDC is loaded from contextMap before
            // each segment and cleared after it.
            MDC.setContextMap(execMdc.contextMap);
            try {
                executionSegment.execute();
            } finally {
                // ensure that the "fiber" context is copied to the execution while MDC is active
                execMdc.contextMap = MDC.getCopyOfContextMap();
                MDC.clear();
            }
        }
    }

    public ExecMdc(Execution execution) {
        this.execution = execution;
    }

    private void setContextValue(String name, String value) {
        if (started) {
            throw new UnsupportedOperationException("Execution has already started");
        }
        ExecMdc execMdc = forExecution(execution);
        if (execMdc.contextMap == null) {
            execMdc.contextMap = new HashMap<>();
        }
        execMdc.contextMap.put(name, value);
    }

    private void putMdc(String name, String value) {
        MDC.put(name, value);
    }

    private String getMdc(String name) {
        return MDC.get(name);
    }

    private void removeMdc(String name) {
        // Drops every inherited entry that reads this name, so it is no longer passed to child
        // executions.
        if (this.inheritedNames != null) {
            this.inheritedNames.values().removeIf(name::equals);
        }
        MDC.remove(name);
    }

    private void putInheritedValue(String name, String value, String inheritedAs) {
        if (inheritedNames == null) {
            inheritedNames = new HashMap<>();
        }
        inheritedNames.put(inheritedAs, name);
        MDC.put(name, value);
    }

    private void putOwnInherited(String name, String value) {
        putInheritedValue(name, value, name);
    }


    private static ExecMdc current() {
        return forExecution(Execution.current());
    }

    /**
     * inheritedNames maps the child's key to the local key. Values are read from the live MDC when
     * the snapshot is taken, so the latest value of an inherited key is what gets carried over.
     */
    private MdcSnapshot snapshot() {
        Map<String, String> inheritedValues = new HashMap<>();

        if (inheritedNames != null) {
            for (Map.Entry<String, String> entry : inheritedNames.entrySet()) {
                String inheritedAs = entry.getKey();
                String name = entry.getValue();
                inheritedValues.put(inheritedAs, MDC.get(name));
            }
        }

        // peid tracks the direct parent execution ID of the new execution
        inheritedValues.put(PEID_KEY, idGenerator.getEncoded());

        // If rid=abc is present, the child gets srid=abc; without rid, an existing srid is passed
        // on unchanged, so the originating request ID follows the whole execution tree.
        String requestId = MDC.get(RID_KEY);
        if (requestId == null) {
            // no request ID in this execution; carry over the source request ID instead
            requestId = MDC.get(SRID_KEY);
            if (requestId != null) {
                inheritedValues.put(SRID_KEY, requestId);
            }
        } else {
            inheritedValues.put(SRID_KEY, requestId);
        }

        return new MdcSnapshot(inheritedValues);
    }

    /**
     * Added to a new execution's registry as its ExecRegistrar; its values map may be null.
     */
    private static class MdcSnapshot implements ExecRegistrar {

        private final Map<String, String> values;

        private MdcSnapshot(@Nullable Map<String, String> inherited) {
            this.values = inherited;
        }

        @Override
        public void register(ExecSpec execSpec) {
            execSpec.register(r -> r.add(this));
        }

    }

}
