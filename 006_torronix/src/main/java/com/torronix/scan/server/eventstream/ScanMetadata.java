/*
 * Holds a scan's event stream format and, when the header carried it, the tool version that
 * produced the scan; UNSPECIFIED stands for a header-less V1 stream.
 */
package com.torronix.scan.server.eventstream;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.server.serialization.Format;

import java.util.Optional;

public class ScanMetadata {

    /**
     * A shared instance with the V1 format and no producer, which ScanHeader returns for every V1
     * stream.
     */
    public static final ScanMetadata UNSPECIFIED = new ScanMetadata(Format.V1, Optional.empty());

    public final Format eventStreamFormat;
    /**
     * Empty in UNSPECIFIED; ScanHeader fills it from the strings of a V2 header.
     */
    public final Optional<BuildAgentToolVersion> scanProducer;

    public ScanMetadata(Format eventStreamSerializationFormat, Optional<BuildAgentToolVersion> maybeScanProducer) {
        this.eventStreamFormat = eventStreamSerializationFormat;
        this.scanProducer = maybeScanProducer;
    }

    @Override
    public String toString() {
        return "ScanMetadata{" +
            ", eventStreamSerializationFormat=" + eventStreamFormat +
            ", maybeScanProducer=" + scanProducer +
            '}';
    }

}
