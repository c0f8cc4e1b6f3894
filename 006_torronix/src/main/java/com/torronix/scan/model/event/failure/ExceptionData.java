package com.torronix.scan.model.event.failure;

import com.torronix.scan.model.Reportable;

import java.util.List;
import java.util.Map;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ExceptionData implements Reportable {

    public final String className;
    public final String message;
    public final List<SimpleStackFrame> stacktrace;
    public final List<Integer> causes;
    public final Map<String, String> metadata;
    public final List<String> classLevelAnnotations;

    public ExceptionData(String className, String message, List<SimpleStackFrame> stacktrace, List<Integer> causes, Map<String, String> metadata, List<String> classLevelAnnotations) {
        this.className = className;
        this.message = message;
        this.stacktrace = stacktrace;
        this.causes = causes;
        this.metadata = metadata;
        this.classLevelAnnotations = classLevelAnnotations;
    }

    @Override
    public String toString() {
        return "ExceptionData{" + "className=" + className + ", message=" + message + ", stacktrace=" + stacktrace + ", causes=" + causes + ", metadata=" + metadata + ", classLevelAnnotations=" + classLevelAnnotations + "}";
    }
}
