/*
 * Immutable holder of one exception's class name, message, a long stack trace value and two lists,
 * all stored as given. The class name shadows java.lang.Exception throughout this package, so code
 * here that means the JDK type must write its fully qualified name.
 */
package com.torronix.scan.model.event.exception;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class Exception implements Reportable {

    public final String className;
    public final String message;
    public final long stackTrace;
    public final List<Long> causes;
    public final List<String> classLevelAnnotations;

    public Exception(String className, String message, long stackTrace, List<Long> causes, List<String> classLevelAnnotations) {
        this.className = className;
        this.message = message;
        this.stackTrace = stackTrace;
        this.causes = causes;
        this.classLevelAnnotations = classLevelAnnotations;
    }

    @Override
    public String toString() {
        return "Exception{" + "className=" + className + ", message=" + message + ", stackTrace=" + stackTrace + ", causes=" + causes + ", classLevelAnnotations=" + classLevelAnnotations + "}";
    }
}
