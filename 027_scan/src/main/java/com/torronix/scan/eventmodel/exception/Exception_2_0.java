/*
 * Carries one exception as plain values: a class name, an optional message, stack frames, integer
 * causes, string metadata and class-level annotations. Every field except message passes through
 * Preconditions checks in the constructor, which is why equals and hashCode guard only message
 * against null. Metadata values may be null, and the text form renders metadata through
 * Utils.asStableString.
 */
package com.torronix.scan.eventmodel.exception;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.NullableValues;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;
import com.torronix.scan.eventmodel.Utils;

import java.util.List;
import java.util.Map;

@PluginVersion(since = "1.0", until = "1.13")
public class Exception_2_0 {

    public final String className;

    @Nullable
    public final String message;

    public final List<? extends StackFrame_1_0> stacktrace;

    public final List<Integer> causes;

    public final Map<String,String> metadata;

    public final List<String> classLevelAnnotations;

    @JsonCreator
    public Exception_2_0(
        String className,
        @Nullable String message,
        List<? extends StackFrame_1_0> stacktrace,
        List<Integer> causes,
        @NullableValues Map<String, String> metadata,
        List<String> classLevelAnnotations) {

        this.className = Preconditions.checkNotNull(className);
        this.message = message;
        // The list and each frame in it pass through Preconditions checks before being stored.
        this.stacktrace = Preconditions.checkNonNullValues(Preconditions.checkNotNull(stacktrace));
        this.causes = Preconditions.checkNonNullValues(Preconditions.checkNotNull(causes));
        this.metadata = Preconditions.checkNotNull(metadata);
        this.classLevelAnnotations = Preconditions.checkNonNullValues(Preconditions.checkNotNull(classLevelAnnotations));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Exception_2_0 that = (Exception_2_0) o;

        // Fields are compared in declaration order, and lists compare element by element in order,
        // so the same frames in another order make a different exception.
        return className.equals(that.className) && (message != null
            ? message.equals(that.message)
            : that.message == null) && stacktrace.equals(that
            .stacktrace) && causes.equals(that
            .causes) && metadata.equals(that
            .metadata) && classLevelAnnotations.equals(that
            .classLevelAnnotations);
    }

    @Override
    public int hashCode() {
        int result = className.hashCode();
        // A null message contributes 0, and each later field is folded in as 31 * result + field
        // hash.
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + stacktrace.hashCode();
        result = 31 * result + causes.hashCode();
        result = 31 * result + metadata.hashCode();
        result = 31 * result + classLevelAnnotations.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Exception_2_0{" +
            "className='" + className + '\'' +
            ", message='" + message + '\'' +
            ", stacktrace=" + stacktrace +
            ", causes=" + causes +
            ", metadata=" + Utils.asStableString(metadata) +
            ", classLevelAnnotations=" + classLevelAnnotations +
            '}';
    }
}
