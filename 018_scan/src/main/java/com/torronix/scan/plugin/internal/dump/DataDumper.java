/*
 * Loads the stored event stream when a scan completes and hands it, stamped with the current
 * wall-clock time, to the dumper. Exceptions from either the load or the dump reach the caller as
 * a BuildScanException.
 */
package com.torronix.scan.plugin.internal.dump;

import com.torronix.scan.plugin.BuildScanException;
import com.torronix.scan.plugin.internal.ScanCompletionHandler;
import com.torronix.scan.plugin.internal.capture.evaluation.BuildScanDumper;
import com.torronix.scan.plugin.internal.event.EventStream;
import com.torronix.scan.plugin.internal.events.store.EventStore;

/**
 * Handles build completion by dumping the previously stored build data.
 */
public final class DataDumper implements ScanCompletionHandler {

    private final EventStore source;
    private final BuildScanDumper writer;

    /**
     * @param source the source for the data to write
     * @param writer the dumper to write the data to
     */
    public DataDumper(EventStore source, BuildScanDumper writer) {
        this.source = source;
        this.writer = writer;
    }

    @Override
    public void onComplete() {
        final EventStream data;
        // A BuildScanException passes through unchanged; any other exception is wrapped, so
        // callers handle a single exception type.
        try {
            data = source.load();
        } catch (BuildScanException e) {
            throw e;
        } catch (Exception e) {
            throw new BuildScanException("Dumping failed due to internal error.", e);
        }

        // A null load result means nothing was stored, and it is reported as an error rather than
        // dumping an empty stream.
        if (data == null) {
            throw new BuildScanException("There is no previous build data available to dump.");
        } else {
            try {
                // The dump time is read here, after loading, not at construction.
                writer.dump(System.currentTimeMillis(), data);
            } catch (BuildScanException e) {
                throw e;
            } catch (Exception e) {
                throw new BuildScanException("Dumping failed due to internal error.", e);
            }
        }
    }

}
