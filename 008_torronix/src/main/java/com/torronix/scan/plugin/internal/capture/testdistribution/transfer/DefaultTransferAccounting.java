/*
 * Keeps totals per direction in two-slot arrays, with slot 0 for input and slot 1 for output, and
 * updates them under the object's lock.
 */
package com.torronix.scan.plugin.internal.capture.testdistribution.transfer;

import com.torronix.scan.plugin.internal.events.transfer.TransferAccounting;

/**
 * Counts the files and bytes transferred, in and out.
 */
public final class DefaultTransferAccounting implements TransferAccounting {

    private final long[] files = new long[2];
    private final long[] bytes = new long[2];

    @Override
    public synchronized void transferred(boolean input, long size) {
        // For example, an input of 512 bytes adds 1 to files[0] and 512 to bytes[0].
        files[input ? 0 : 1]++;
        bytes[input ? 0 : 1] += size;
    }
}
