/*
 * One stack frame as declaring class, method, file name and line number. Frames are compared by
 * value, so equal frames work as hash keys and set members.
 */
package com.torronix.scan.eventmodel.sbt.exception;

import java.util.Objects;

public final class SbtStackFrame_1_0 {

    public final String declaringClass;
    public final String methodName;
    public final String fileName;
    public final int lineNumber;

    public SbtStackFrame_1_0(String declaringClass, String methodName, String fileName, int lineNumber) {
        this.declaringClass = declaringClass;
        this.methodName = methodName;
        this.fileName = fileName;
        this.lineNumber = lineNumber;
    }

    /**
     * The instanceof test also returns false for null. Objects.equals counts two null names as
     * equal, so frames without a file name can still match.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SbtStackFrame_1_0)) {
            return false;
        }
        SbtStackFrame_1_0 that = (SbtStackFrame_1_0) o;
        return Objects.equals(declaringClass, that.declaringClass) && Objects.equals(methodName, that.methodName) && Objects.equals(fileName, that.fileName) && lineNumber == that.lineNumber;
    }

    @Override
    public int hashCode() {
        return Objects.hash(declaringClass, methodName, fileName, lineNumber);
    }
}
