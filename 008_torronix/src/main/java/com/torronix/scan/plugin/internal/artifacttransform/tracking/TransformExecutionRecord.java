/*
 * Wraps the identity string that Gradle attaches to a transform execution, reading it from
 * whichever of three operation details reports it. As a result, the identify, execute and deferred
 * events all resolve to one equal key. As a CacheKey it writes only that string, and equality and
 * hash also use only that string.
 */
package com.torronix.scan.plugin.internal.artifacttransform.tracking;

import com.torronix.scan.plugin.internal.graph.node.CacheKey;
import com.torronix.scan.plugin.internal.ids.KeyWriter;

import org.gradle.operations.dependencies.transforms.IdentifyTransformExecutionProgressDetails;
import org.gradle.operations.execution.ExecuteDeferredWorkProgressDetails;
import org.gradle.operations.execution.ExecuteWorkBuildOperationType;

/**
 * One transform execution, by the identity Gradle gives it when it is identified, run or deferred,
 * so that the three name the same execution.
 */
public class TransformExecutionRecord implements CacheKey {
    private final String identity;

    private TransformExecutionRecord(String identity) {
        this.identity = identity;
    }

    /**
     * The three factories differ only in the details type they read. Each calls getIdentity, so a
     * record built from one kind of details equals a record built from another when the strings
     * match.
     */
    static TransformExecutionRecord from(IdentifyTransformExecutionProgressDetails details) {
        return new TransformExecutionRecord(details.getIdentity());
    }

    static TransformExecutionRecord from(ExecuteWorkBuildOperationType.Details details) {
        return new TransformExecutionRecord(details.getIdentity());
    }

    static TransformExecutionRecord from(ExecuteDeferredWorkProgressDetails details) {
        return new TransformExecutionRecord(details.getIdentity());
    }

    @Override
    public void writeTo(KeyWriter spec) {
        spec.writeString(identity);
    }

    @Override
    public boolean equals(Object o) {
        // The identity must not be null, because equals dereferences it.
        return o instanceof TransformExecutionRecord && identity.equals(((TransformExecutionRecord) o).identity);
    }

    @Override
    public int hashCode() {
        return identity.hashCode();
    }
}
