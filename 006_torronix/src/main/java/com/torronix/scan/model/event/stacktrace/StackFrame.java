/*
 * Immutable holder of one stack frame: declaring class, method name, file name, a CacheDirectory
 * file reference and an int line number. The file name and the file reference are independent
 * fields, and neither is checked, so either may be null.
 */
package com.torronix.scan.model.event.stacktrace;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.events.filesystem.CacheDirectory;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class StackFrame implements Reportable {

    public final String declaringClass;
    public final String methodName;
    public final String fileName;
    public final CacheDirectory fileRef;
    /**
     * This is a primitive int, so unlike the reference fields it is never null, and any int,
     * negative included, is stored.
     */
    public final int lineNumber;

    public StackFrame(String declaringClass, String methodName, String fileName, CacheDirectory fileRef, int lineNumber) {
        this.declaringClass = declaringClass;
        this.methodName = methodName;
        this.fileName = fileName;
        this.fileRef = fileRef;
        this.lineNumber = lineNumber;
    }

    @Override
    public String toString() {
        return "StackFrame{" + "declaringClass=" + declaringClass + ", methodName=" + methodName + ", fileName=" + fileName + ", fileRef=" + fileRef + ", lineNumber=" + lineNumber + "}";
    }
}
