package com.torronix.enterprise.testacceleration.client.selection.coverage;

/**
 * The coverage data of a test target could not be downloaded.
 */
public class CodeCoverageDownloadException extends Exception {

    public CodeCoverageDownloadException(String message) {
        super(message);
    }
}
