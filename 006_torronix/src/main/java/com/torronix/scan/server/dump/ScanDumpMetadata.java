/*
 * Describes a scan dump: its format version, the tool version that produced it, and the event
 * stream format, which the constructor computes once by applying the format version's mapper to
 * the producer.
 */
package com.torronix.scan.server.dump;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.server.serialization.Format;

public class ScanDumpMetadata {

    public final ScanDumpFormatVersion formatVersion;
    public final BuildAgentToolVersion scanProducer;
    public final Format eventStreamFormat;

    public ScanDumpMetadata(ScanDumpFormatVersion formatVersion, BuildAgentToolVersion scanProducer) {
        this.formatVersion = formatVersion;
        this.scanProducer = scanProducer;
        // Computed eagerly so every reader sees the same value; for V3 it is Format.DEFAULT
        // whatever the producer.
        this.eventStreamFormat = formatVersion.toEventStreamFormat(scanProducer);
    }

    @Override
    public String toString() {
        return "ScanDumpMetadata{" +
            "formatVersion=" + formatVersion +
            ", scanProducer=" + scanProducer +
            ", eventStreamSerializationFormat=" + eventStreamFormat +
            '}';
    }
}
