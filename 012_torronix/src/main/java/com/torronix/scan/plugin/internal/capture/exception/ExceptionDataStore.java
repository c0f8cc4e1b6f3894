package com.torronix.scan.plugin.internal.capture.exception;

import com.torronix.scan.eventmodel.ExceptionData_1_0;
import com.torronix.scan.eventmodel.exception.Exception_3_0;
import com.torronix.scan.eventmodel.exception.StackFrame_1_0;
import com.torronix.scan.eventmodel.exception.StackTrace_1_0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The exceptions the scan's events refer to by id: each throwable, its causes, stack traces and
 * frames are kept once, and written together as the scan's exception data.
 */
public final class ExceptionDataStore {

    private final Map<Throwable, Long> ids = new IdentityHashMap<>();
    private final Map<Long, Exception_3_0> exceptions = new LinkedHashMap<>();
    private final Map<Object, Long> valueIds = new HashMap<>();
    private final Map<Long, StackTrace_1_0> stackTraces = new LinkedHashMap<>();
    private final Map<Long, StackFrame_1_0> stackFrames = new LinkedHashMap<>();

    /**
     * The id of the throwable in the exception data; null for no throwable.
     */
    public synchronized Long store(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
        Long id = ids.get(throwable);
        if (id != null) {
            return id;
        }
        id = (long) ids.size();
        ids.put(throwable, id);
        List<Long> frames = new ArrayList<>();
        for (StackTraceElement element : throwable.getStackTrace()) {
            StackFrame_1_0 frame = new StackFrame_1_0(element.getClassName(), element.getMethodName(), element.getFileName(), element.getLineNumber());
            frames.add(idOf(frame, stackFrames));
        }
        long stackTrace = idOf(new StackTrace_1_0(frames), stackTraces);
        List<Long> causes = new ArrayList<>();
        if (throwable.getCause() != null && throwable.getCause() != throwable) {
            causes.add(store(throwable.getCause()));
        }
        for (Throwable suppressed : throwable.getSuppressed()) {
            causes.add(store(suppressed));
        }
        exceptions.put(id, new Exception_3_0(throwable.getClass().getName(), throwable.getMessage(), stackTrace, causes, Collections.emptyMap(), Collections.emptyList()));
        return id;
    }

    private <T> long idOf(T value, Map<Long, T> table) {
        Long id = valueIds.get(value);
        if (id == null) {
            id = (long) valueIds.size();
            valueIds.put(value, id);
            table.put(id, value);
        }
        return id;
    }

    /**
     * What was stored so far; null when nothing was.
     */
    public synchronized ExceptionData_1_0 data() {
        return exceptions.isEmpty() ? null : new ExceptionData_1_0(new LinkedHashMap<>(exceptions), new LinkedHashMap<>(stackTraces), new LinkedHashMap<>(stackFrames));
    }
}
