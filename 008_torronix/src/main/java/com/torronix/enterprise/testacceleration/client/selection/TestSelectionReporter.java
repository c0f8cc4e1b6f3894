/*
 * Receives selection events. The file-backed form writes each event's selection report and hash
 * mappings to two separate files. NO_OP discards events and reports no file. In the file-backed
 * form, flush hands both writers to Closeables.closeAll.
 */
package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.enterprise.java.io.Closeables;
import com.torronix.enterprise.testacceleration.client.io.ObjectFileWriter;

import java.nio.file.Path;
import java.util.Optional;

public interface TestSelectionReporter {

    TestSelectionReporter NO_OP = new TestSelectionReporter() {
        @Override
        public void report(SelectionEvent event) {

        }

        @Override
        public Optional<Path> getReportFile() {
            return Optional.empty();
        }

        @Override
        public void flush() {

        }
    };

    void report(SelectionEvent event);

    Optional<Path> getReportFile();

    void flush();


    class FileTestSelectionReporter implements TestSelectionReporter {
        private final ObjectFileWriter<TestSelectionReport> reportWriter;
        private final ObjectFileWriter<HashMappings> hashMappingsWriter;

        public FileTestSelectionReporter(Path reportFile, Path hashMappingsFile) {
            reportWriter = new ObjectFileWriter<>(reportFile, TestSelectionReport.class);
            hashMappingsWriter = new ObjectFileWriter<>(hashMappingsFile, HashMappings.class);
        }

        @Override
        public void report(SelectionEvent event) {
            SelectionResult selectionResult = event.getSelectionResult();
            // Events without a selection result are skipped. When a result is present, debug data
            // is required, and its absence throws IllegalStateException.
            if (selectionResult != null) {
                SelectionResult.SelectionDebugData debugData = selectionResult.getDebugData().orElseThrow(() -> new IllegalStateException("Debug data must be available in the debug mode"));
                hashMappingsWriter.write(debugData.getHashResolver());
                reportWriter.write(TestSelectionReport.create(selectionResult, event.getSelectionRequest()));
            }
        }

        @Override
        public Optional<Path> getReportFile() {
            // Always present, unlike NO_OP, and points at the report file, not at the mappings
            // file.
            return Optional.of(reportWriter.getFile());
        }

        @Override
        public void flush() {
            Closeables.closeAll(reportWriter, hashMappingsWriter);
        }
    }
}
