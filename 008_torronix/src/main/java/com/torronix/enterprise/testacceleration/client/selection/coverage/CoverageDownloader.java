package com.torronix.enterprise.testacceleration.client.selection.coverage;

import com.torronix.enterprise.testacceleration.client.output.CoverageOutputHandler;
import com.torronix.enterprise.testacceleration.client.target.TestTarget;

import java.io.Closeable;

/**
 * Downloads the coverage data the selection server holds of earlier builds, while the tests run.
 */
public interface CoverageDownloader extends Closeable {

    void startDownload(CoverageRequest request, CoverageOutputHandler outputHandler);

    /**
     * Waits for the downloads started for the target.
     */
    void awaitDownload(TestTarget testTarget, CoverageDownloadOptions config) throws CodeCoverageDownloadException;

    @Override
    void close();
}
