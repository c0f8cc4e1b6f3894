/*
 * Holds one stack frame as Jackson builds it from declaringClass, methodName, fileName and
 * lineNumber, with value equality over all four. Only fileName may be null. The two name strings
 * go through Preconditions.checkNotNull and are then dereferenced freely by equals and hashCode.
 */
package com.torronix.scan.eventmodel.exception;

import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

@PluginVersion
public class StackFrame_1_0  {

    public final String declaringClass;
    public final String methodName;
    @Nullable
    public final String fileName;
    /**
     * Stored as given with no range check, so zero or negative values are kept and compared like
     * any other number.
     */
    public final int lineNumber;

    public StackFrame_1_0(
        @JsonProperty("declaringClass") String declaringClass,
        @JsonProperty("methodName") String methodName,
        @JsonProperty("fileName") @Nullable String fileName,
        @JsonProperty("lineNumber") int lineNumber
    ) {
        this.declaringClass = Preconditions.checkNotNull(declaringClass);
        this.methodName = Preconditions.checkNotNull(methodName);
        this.fileName = fileName;
        this.lineNumber = lineNumber;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && this.getClass() == o.getClass()) {
            StackFrame_1_0 that = (StackFrame_1_0) o;
            // The int line number is compared first because it is the cheapest test. The string
            // comparisons run only once the lines agree.
            if (this.lineNumber != that.lineNumber) {
                return false;
            } else if (!this.declaringClass.equals(that.declaringClass)) {
                return false;
            } else if (!this.methodName.equals(that.methodName)) {
                return false;
            } else {
                return this.fileName != null ? this.fileName.equals(that.fileName) : that.fileName == null;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.declaringClass.hashCode();
        result = 31 * result + this.methodName.hashCode();
        result = 31 * result + (this.fileName != null ? this.fileName.hashCode() : 0);
        result = 31 * result + this.lineNumber;
        return result;
    }

    @Override
    public String toString() {
        return "StackFrame_1_0{" +
            "declaringClass='" + declaringClass + '\'' +
            ", methodName='" + methodName + '\'' +
            ", fileName='" + fileName + '\'' +
            ", lineNumber=" + lineNumber +
            '}';
    }

}
