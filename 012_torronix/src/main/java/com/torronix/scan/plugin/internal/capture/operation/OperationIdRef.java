package com.torronix.scan.plugin.internal.capture.operation;

/**
 * What an operation carries for the work done within it to name it by: its id in the scan.
 */
public interface OperationIdRef {
    long id();
}
