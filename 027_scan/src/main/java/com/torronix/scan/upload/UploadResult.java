/*
 * Carries the outcome of one upload as either a scan receipt or a Rejection, made only through
 * accepted or rejected; isFailure checks which one is set, and each getter throws
 * IllegalStateException when asked for the side this result lacks, so callers test isFailure
 * first.
 */
package com.torronix.scan.upload;

/**
 * The server's answer to an upload: its receipt when it took the scan, or why it refused it.
 */
public final class UploadResult {

    private final ScanReceipt receipt;
    private final Rejection rejection;

    private UploadResult(ScanReceipt receipt, Rejection rejection) {
        this.receipt = receipt;
        this.rejection = rejection;
    }

    public static UploadResult accepted(ScanReceipt receipt) {
        return new UploadResult(receipt, null);
    }

    public static UploadResult rejected(Rejection rejection) {
        return new UploadResult(null, rejection);
    }

    public boolean isFailure() {
        return rejection != null;
    }

    public ScanReceipt getReceipt() {
        if (isFailure()) {
            // The text comes from Rejection.toString, e.g. "rejected: KEY_REJECTED: Unknown key".
            throw new IllegalStateException("rejected: " + rejection);
        }
        return receipt;
    }

    public Rejection getFailure() {
        if (!isFailure()) {
            throw new IllegalStateException("not rejected");
        }
        return rejection;
    }
}
