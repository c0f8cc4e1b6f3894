package com.torronix.enterprise.testacceleration.client.output;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Writes coverage data downloaded for a test target next to the target's Jacoco report.
 */
public interface CoverageOutputHandler {

    /**
     * Writes one build's coverage data (a Jacoco exec file) for the report at the given path.
     */
    void writePartialCoverage(Path targetJacocoReportPath, String buildId, byte[] coverageData) throws IOException;
}
