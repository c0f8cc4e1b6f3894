package com.torronix.scan.model.event.problem;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class StackTraceElement implements Reportable {

    public final String declaringClass;
    public final String methodName;
    public final String fileName;
    public final int lineNumber;

    public StackTraceElement(String declaringClass, String methodName, String fileName, int lineNumber) {
        this.declaringClass = declaringClass;
        this.methodName = methodName;
        this.fileName = fileName;
        this.lineNumber = lineNumber;
    }

    @Override
    public String toString() {
        return "StackTraceElement{" + "declaringClass=" + declaringClass + ", methodName=" + methodName + ", fileName=" + fileName + ", lineNumber=" + lineNumber + "}";
    }
}
