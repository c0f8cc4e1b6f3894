package com.torronix.scan.model.event.problem;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.event.file.FileRef;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class StackFrame implements Reportable {

    public final String declaringClass;
    public final String methodName;
    public final String fileName;
    public final int lineNumber;
    public final FileRef fileRef;

    public StackFrame(String declaringClass, String methodName, String fileName, int lineNumber, FileRef fileRef) {
        this.declaringClass = declaringClass;
        this.methodName = methodName;
        this.fileName = fileName;
        this.lineNumber = lineNumber;
        this.fileRef = fileRef;
    }

    @Override
    public String toString() {
        return "StackFrame{" + "declaringClass=" + declaringClass + ", methodName=" + methodName + ", fileName=" + fileName + ", lineNumber=" + lineNumber + ", fileRef=" + fileRef + "}";
    }
}
