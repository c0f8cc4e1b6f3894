package com.torronix.scan.plugin.internal.operations.listener;

/**
 * An operation as output listeners see it: they find what was attached to it or to the operations
 * it runs in, such as the owner of its output.
 */
public interface OutputOperationContext {

    <T> T find(Class<T> type);
}
