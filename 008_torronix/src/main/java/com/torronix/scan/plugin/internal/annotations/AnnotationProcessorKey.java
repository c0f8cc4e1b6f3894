package com.torronix.scan.plugin.internal.annotations;

import java.util.Objects;

import org.gradle.api.internal.tasks.compile.CompileJavaBuildOperationType;

/**
 * An annotation processor as a compilation reports it: its class name and its type (e.g.
 * ISOLATING); equal keys are one processor.
 */
final class AnnotationProcessorKey {

    final String className;
    final String type;

    private AnnotationProcessorKey(String className, String type) {
        this.className = className;
        this.type = type;
    }

    static AnnotationProcessorKey from(CompileJavaBuildOperationType.Result.AnnotationProcessorDetails details) {
        return new AnnotationProcessorKey(details.getClassName(), details.getType().name());
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AnnotationProcessorKey)) {
            return false;
        }
        AnnotationProcessorKey that = (AnnotationProcessorKey) o;
        return className.equals(that.className) && type.equals(that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(className, type);
    }
}
