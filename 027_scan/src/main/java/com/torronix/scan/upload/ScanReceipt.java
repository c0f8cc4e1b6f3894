/*
 * Immutable result of an accepted upload: the scan id, the URL to view it, and an optional server
 * message.
 */
package com.torronix.scan.upload;

import javax.annotation.Nullable;

public final class ScanReceipt {

    public final String scanId;
    public final String viewUrl;
    @Nullable
    public final String message;

    public ScanReceipt(String scanId, String viewUrl, @Nullable String message) {
        this.scanId = scanId;
        this.viewUrl = viewUrl;
        this.message = message;
    }

}
