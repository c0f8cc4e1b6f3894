/*
 * Writes a DependencyDownloadOwnerRef as a nested header byte followed by the owner type enum and
 * the owner id, each present only when its header bit allows. LinkSerializer embeds this inside
 * its own record, and read must consume exactly what write produced.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.maven.resolution.DependencyDownloadOwnerRef;
import com.torronix.scan.maven.resolution.DependencyOwnerType;

public class ProjectRefSerializer {

    /**
     * The type is skipped when its ordinal is zero, and the reader then substitutes
     * DependencyOwnerType.PROJECT. An ownerId of 0 is skipped and reads back as 0.
     */
    static void write(DependencyDownloadOwnerRef event, ScanOutput out) {
        byte header = WriteUtil.writeByte(HeaderBits.packBits(
                WriteUtil.isNonZeroOrdinal(event.type),
                WriteUtil.isNonZero(event.ownerId)
        ), out);
        if (HeaderBits.isBitClear(header, 0)) {
            WriteUtil.writeEnum(event.type, out);
        }
        if (HeaderBits.isBitClear(header, 1)) {
            WriteUtil.writeLong(event.ownerId, out);
        }
    }

    static DependencyDownloadOwnerRef read(ScanInput in) {
        byte header = ReadUtil.readHeader(in);
        DependencyOwnerType type = HeaderBits.isBitClear(header, 0) ? ReadUtil.readEnum(DependencyOwnerType.values(), in) : DependencyOwnerType.PROJECT;
        long id = HeaderBits.isBitClear(header, 1) ? ReadUtil.readLong(in) : 0L;
        return new DependencyDownloadOwnerRef(type, id);
    }
}
