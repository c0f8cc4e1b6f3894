/*
 * Hooks the recording of remote downloads into the build's operations: attach hands the sink, the
 * operation registry and the failure store to NetworkDownloadEvents.register, and this class keeps
 * no state.
 */
package com.torronix.scan.plugin.internal.capture.download;

import com.torronix.scan.plugin.internal.capture.exception.ExceptionDataStore;
import com.torronix.scan.plugin.internal.events.EventSink;
import com.torronix.scan.plugin.internal.networkdownload.NetworkDownloadEvents;
import com.torronix.scan.plugin.internal.operations.listener.BuildOperationRegistry;

/**
 * The build's downloads from remote repositories: metadata reads, reads and listings.
 */
public final class DownloadCapturer {

    /**
     * The exception data store lets a failed download's throwable be recorded under the same
     * build-wide ids as the build's other failures.
     */
    public static void attach(EventSink eventSink, BuildOperationRegistry operations, ExceptionDataStore exceptionDataStore) {
        NetworkDownloadEvents.register(eventSink, operations, exceptionDataStore);
    }

    private DownloadCapturer() {
    }
}
