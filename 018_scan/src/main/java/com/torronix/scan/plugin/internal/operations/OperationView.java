package com.torronix.scan.plugin.internal.operations;

/**
 * The id is the key that OperationRecord uses to look up pending parent operations.
 */
public interface OperationView {

    /**
     * The id of this operation, as reported by Gradle.
     */
    Object getId();

    /**
     * Finds the first parent with details that match the given type, throwing {@link IllegalStateException} if none are found.
     */
    <D> D findParentDetails(Class<D> alternativeDetailsType);

}
