package com.torronix.scan.plugin.internal.operations.listener;

/**
 * A build operation that receives progress while it runs.
 */
public interface OperationProgressListener {
}
