/*
 * Holds one exception record as Jackson builds it: a class name, an optional message, stack
 * frames, cause numbers, string metadata and class-level annotation names. Every field except
 * message goes through Preconditions.checkNotNull at construction. equals and hashCode rely on
 * that, dereferencing those fields with no null checks. Two records match only if all six fields
 * match, with the lists compared element by element in order and the metadata maps holding the
 * same entries.
 */
package com.torronix.scan.eventmodel.exception;

import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;
import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

@PluginVersion
public class Exception_2_0  {

    public final String className;
    @Nullable
    public final String message;
    public final List<? extends StackFrame_1_0> stacktrace;
    /**
     * Causes are stored as plain integers rather than exception objects, so equality and hashing
     * compare only those numbers.
     */
    public final List<Integer> causes;
    public final Map<String, String> metadata;
    public final List<String> classLevelAnnotations;

    public Exception_2_0(
        @JsonProperty("className") String className,
        @JsonProperty("message") @Nullable String message,
        @JsonProperty("stacktrace") List<? extends StackFrame_1_0> stacktrace,
        @JsonProperty("causes") List<Integer> causes,
        @JsonProperty("metadata") Map<String, String> metadata,
        @JsonProperty("classLevelAnnotations") List<String> classLevelAnnotations
    ) {
        this.className = Preconditions.checkNotNull(className);
        this.message = message;
        this.stacktrace = Preconditions.checkNotNull(stacktrace);
        this.causes = Preconditions.checkNotNull(causes);
        this.metadata = Preconditions.checkNotNull(metadata);
        this.classLevelAnnotations = Preconditions.checkNotNull(classLevelAnnotations);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || this.getClass() != o.getClass()) {
            return false;
        } else {
            Exception_2_0 that = (Exception_2_0) o;
            // Message is the only nullable field, so only it gets the null-aware comparison. Two
            // null messages are equal, and a null message never equals a non-null one.
            return this.className.equals(that.className)
                && (this.message != null ? this.message.equals(that.message) : that.message == null)
                && this.stacktrace.equals(that.stacktrace) && this.causes.equals(that.causes) && this.metadata.equals(that.metadata) && this.classLevelAnnotations.equals(that.classLevelAnnotations);
        }
    }

    @Override
    public int hashCode() {
        int result = this.className.hashCode();
        // A null message adds 0 before the next multiply by 31. This matches the equals rule that
        // treats two null messages as equal.
        result = 31 * result + (this.message != null ? this.message.hashCode() : 0);
        result = 31 * result + this.stacktrace.hashCode();
        result = 31 * result + this.causes.hashCode();
        result = 31 * result + this.metadata.hashCode();
        result = 31 * result + this.classLevelAnnotations.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Exception_2_0{" +
            "className='" + className + '\'' +
            ", message='" + message + '\'' +
            ", stacktrace=" + stacktrace +
            ", causes=" + causes +
            ", metadata=" + metadata +
            ", classLevelAnnotations=" + classLevelAnnotations +
            '}';
    }

}
