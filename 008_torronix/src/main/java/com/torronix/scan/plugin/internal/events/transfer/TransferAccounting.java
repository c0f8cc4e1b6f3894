package com.torronix.scan.plugin.internal.events.transfer;

/**
 * The files test distribution transferred for the build's test tasks, in each direction.
 */
public interface TransferAccounting {

    void transferred(boolean input, long size);
}
