package com.torronix.scan.plugin.internal.operations.listener;

/**
 * One build operation as its listeners see it.
 */
public interface OperationListener {

    /**
     * The details Gradle gave when the operation started.
     */
    Object getDetails();
}
