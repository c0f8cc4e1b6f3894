/*
 * Carries one exception whose stack trace and causes are @HashId long values instead of nested
 * objects. It also holds a class name, an optional message, string metadata and class-level
 * annotations. The constructor runs Preconditions checks on every reference field except message,
 * and metadata values may be null. Equality and hashing cover all six fields, with each reference
 * field compared null-safely, and the text form renders metadata through Utils.asStableString.
 */
package com.torronix.scan.eventmodel.exception;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.eventmodel.HashId;
import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.eventmodel.NullableValues;
import com.torronix.scan.eventmodel.PluginVersion;
import com.torronix.scan.eventmodel.Preconditions;
import com.torronix.scan.eventmodel.Utils;

import java.util.List;
import java.util.Map;

@PluginVersion(since = "1.14")
public class Exception_3_0 {

    public final String className;

    @Nullable
    public final String message;

    public final long stackTrace;

    public final List<Long> causes;

    public final Map<String,String> metadata;

    public final List<String> classLevelAnnotations;

    @JsonCreator
    public Exception_3_0(
        String className,
        @Nullable String message,
        @HashId long stackTrace,
        @HashId List<Long> causes,
        @NullableValues Map<String, String> metadata,
        List<String> classLevelAnnotations
    ) {
        this.className = Preconditions.checkNotNull(className);
        this.message = message;
        // The stack trace id is a primitive long, so it needs no null check and equals compares it
        // with ==.
        this.stackTrace = stackTrace;
        // Each cause id is a boxed Long, so the list is checked for null elements as well as for
        // being null itself.
        this.causes = Preconditions.checkNonNullValues(Preconditions.checkNotNull(causes));
        this.metadata = Preconditions.checkNotNull(metadata);
        this.classLevelAnnotations = Preconditions.checkNonNullValues(Preconditions.checkNotNull(classLevelAnnotations));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Exception_3_0 that = (Exception_3_0) o;

        // The primitive stackTrace is compared with == before any of the reference fields.
        return stackTrace == that.stackTrace
            && (className != null ? className.equals(that.className) : that.className == null)
            && (message != null ? message.equals(that.message) : that.message == null)
            && (causes != null ? causes.equals(that.causes) : that.causes == null)
            && (metadata != null ? metadata.equals(that.metadata) : that.metadata == null)
            && (classLevelAnnotations != null
            ? classLevelAnnotations.equals(that.classLevelAnnotations)
            : that.classLevelAnnotations == null
        );
    }

    @Override
    public int hashCode() {
        int result = className != null ? className.hashCode() : 0;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        // This folds the 64-bit id into an int by XOR of its high and low halves. For 0x100000002,
        // stackTrace >>> 32 is 1, the XOR gives 0x100000003, and the int cast keeps 3.
        result = 31 * result + (int) (stackTrace ^ (stackTrace >>> 32));
        result = 31 * result + (causes != null ? causes.hashCode() : 0);
        result = 31 * result + (metadata != null ? metadata.hashCode() : 0);
        result = 31 * result + (classLevelAnnotations != null ? classLevelAnnotations.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Exception_3_0{" +
            "className='" + className + '\'' +
            ", message='" + message + '\'' +
            ", stackTrace=" + stackTrace +
            ", causes=" + causes +
            ", metadata=" + Utils.asStableString(metadata) +
            ", classLevelAnnotations=" + classLevelAnnotations +
            '}';
    }
}
