package com.torronix.scan.eventmodel.exception;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.fileref.FileRef_1_0;

/**
 * A StackFrame_1_0 that also names the source file as a file reference, as ExceptionData_1_1 and
 * the deprecation trace data carry it.
 */
@PluginVersion(since = "1.16")
public class StackFrame_1_1 extends StackFrame_1_0 {

    @Nullable
    public final FileRef_1_0 fileRef;

    @JsonCreator
    public StackFrame_1_1(String declaringClass, String methodName, @Nullable String fileName, int lineNumber, @Nullable FileRef_1_0 fileRef) {
        super(declaringClass, methodName, fileName, lineNumber);
        this.fileRef = fileRef;
    }

    @Override
    public boolean equals(Object o) {
        // super.equals compares the classes, so the cast cannot fail.
        if (!super.equals(o)) {
            return false;
        }
        StackFrame_1_1 that = (StackFrame_1_1) o;
        return fileRef != null ? fileRef.equals(that.fileRef) : that.fileRef == null;
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + (fileRef != null ? fileRef.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "StackFrame_1_1{" +
            "declaringClass='" + declaringClass + '\'' +
            ", methodName='" + methodName + '\'' +
            ", fileName='" + fileName + '\'' +
            ", lineNumber=" + lineNumber +
            ", fileRef=" + (fileRef == null ? null : fileRef.root + ":" + fileRef.path) +
            '}';
    }
}
