/*
 * Carries a finished build operation's id, which is the infoIdMappings key, and the failure read
 * from its result.
 */
package com.torronix.scan.plugin.internal.download;

final class DownloadFailureInfo {
    final Object id;
    final Throwable failure;

    DownloadFailureInfo(Object id, Throwable failure) {
        this.id = id;
        this.failure = failure;
    }
}
