package com.torronix.scan.plugin.internal.capture.exception;

import com.torronix.junit.xml.streaming.parser.PlaceholderException;
import com.torronix.scan.eventmodel.ExceptionData_1_1;
import com.torronix.scan.eventmodel.exception.Exception_3_0;
import com.torronix.scan.eventmodel.exception.StackFrame_1_1;
import com.torronix.scan.eventmodel.exception.StackTrace_1_0;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.events.time.Timestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Failures as the scan records them apart from the events that name them: each recorded
 * throwable goes out with its causes as one ExceptionData event, and the id it gets there stands
 * for it in other events, such as a test's failure id. Ids are unique within the build.
 */
public final class ExceptionDataStore {

    private final EventSink eventSink;
    private long lastId;

    public ExceptionDataStore(EventSink eventSink) {
        this.eventSink = eventSink;
    }

    /**
     * Null for no failure.
     */
    public synchronized Long record(Throwable failure) {
        if (failure == null) {
            return null;
        }
        Map<Long, Exception_3_0> exceptions = new LinkedHashMap<>();
        Map<Long, StackTrace_1_0> stackTraces = new LinkedHashMap<>();
        Map<Long, StackFrame_1_1> stackFrames = new LinkedHashMap<>();
        long id = add(failure, new IdentityHashMap<>(), exceptions, stackTraces, stackFrames);
        eventSink.emit(Timestamp.of(System.currentTimeMillis()), new ExceptionData_1_1(exceptions, stackTraces, stackFrames));
        return id;
    }

    private long add(Throwable throwable, Map<Throwable, Long> seen, Map<Long, Exception_3_0> exceptions, Map<Long, StackTrace_1_0> stackTraces, Map<Long, StackFrame_1_1> stackFrames) {
        Long known = seen.get(throwable);
        if (known != null) {
            return known;
        }
        long id = ++lastId;
        seen.put(throwable, id);
        List<Long> frames = new ArrayList<>();
        for (StackTraceElement element : throwable.getStackTrace()) {
            long frameId = ++lastId;
            stackFrames.put(frameId, new StackFrame_1_1(element.getClassName(), element.getMethodName(), element.getFileName(), element.getLineNumber(), null));
            frames.add(frameId);
        }
        long stackTrace = ++lastId;
        stackTraces.put(stackTrace, new StackTrace_1_0(frames));
        List<Long> causes = new ArrayList<>();
        if (throwable.getCause() != null && throwable.getCause() != throwable) {
            causes.add(add(throwable.getCause(), seen, exceptions, stackTraces, stackFrames));
        }
        for (Throwable suppressed : throwable.getSuppressed()) {
            causes.add(add(suppressed, seen, exceptions, stackTraces, stackFrames));
        }
        exceptions.put(id, new Exception_3_0(className(throwable), throwable.getMessage(), stackTrace, causes, Collections.emptyMap(), Collections.emptyList()));
        return id;
    }

    /**
     * A failure read from a report stands in for an exception of the class the report names.
     */
    private static String className(Throwable throwable) {
        return throwable instanceof PlaceholderException ? ((PlaceholderException) throwable).getExceptionClassName() : throwable.getClass().getName();
    }
}
