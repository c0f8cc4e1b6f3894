package com.torronix.enterprise.testacceleration.client.output;

import com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.FileChunkMessage;
import com.torronix.enterprise.testdistribution.broker.protocol.message.artifact.OutputFileRequest;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.SessionId;

import java.io.IOException;
import java.nio.file.Path;

/**
 * Writes coverage data next to a test target's Jacoco report: what selection downloaded for the target,
 * and the output files (e.g. coverage data) an agent sends back when a session closes, announced by a
 * request and then sent in chunks (a null result means the file is not taken).
 */
public interface CoverageOutputHandler {

    /**
     * Writes one build's coverage data (a Jacoco exec file) for the report at the given path.
     */
    void writePartialCoverage(Path targetJacocoReportPath, String buildId, byte[] coverageData) throws IOException;

    /**
     * Takes no output file of an agent, unless a handler says otherwise.
     */
    default OutputResult handle(OutputFileRequest request, SessionId sessionId) {
        return null;
    }

    default OutputResult handle(FileChunkMessage chunk, SessionId sessionId) {
        return null;
    }

    /**
     * Where a file is written, its size so far and, once complete, its checksum.
     */
    final class OutputResult {

        private final Path file;
        private final long size;
        private final String checksum;

        private OutputResult(Path file, long size, String checksum) {
            this.file = file;
            this.size = size;
            this.checksum = checksum;
        }

        public static OutputResult of(Path file, long size, String checksum) {
            return new OutputResult(file, size, checksum);
        }

        public Path file() {
            return file;
        }

        public long size() {
            return size;
        }

        public String checksum() {
            return checksum;
        }

    }

}
