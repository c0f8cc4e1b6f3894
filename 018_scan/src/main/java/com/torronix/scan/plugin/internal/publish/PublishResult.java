/*
 * An immutable pair of a `PublishStatus` code and the published scan. The scan is null whenever
 * the one-argument `of` is used, as it is for failed and skipped results.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.plugin.PublishedBuildScan;

public final class PublishResult {

    public final int status;
    public final PublishedBuildScan scan;

    private PublishResult(int status, PublishedBuildScan scan) {
        this.status = status;
        this.scan = scan;
    }

    public static PublishResult of(int status) {
        return of(status, null);
    }

    public static PublishResult of(int status, PublishedBuildScan scan) {
        return new PublishResult(status, scan);
    }

}
