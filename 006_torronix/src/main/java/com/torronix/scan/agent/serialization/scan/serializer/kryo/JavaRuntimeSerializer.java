/*
 * Converts a MavenJvm, made of nine string fields, to and from the stream as a short header
 * followed by only the strings it marks as present. writeFields writes the strings in the order
 * version, vendor, runtimeName, runtimeVersion, classVersion, vmInfo, vmName, vmVersion, vmVendor
 * through one visitedStrings map. readFields reads them back in that same order with the matching
 * list. Omitted strings come back as empty strings.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.agent.serialization.scan.serializer.ScanInput;
import com.torronix.scan.agent.serialization.scan.serializer.ScanOutput;
import com.torronix.scan.buildevent.MavenJvm;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JavaRuntimeSerializer extends BaseEventSerializer {

    public MavenJvm readTyped(ScanInput kin) {
        final List<String> empty = new ArrayList<String>();
        return readFields(kin, empty);
    }

    public void writeTyped(MavenJvm value, ScanOutput kout) {
        final Map<String, Integer> empty = new HashMap<String, Integer>();
        writeFields(value, kout, empty);
    }

    public static void writeFields(MavenJvm event, ScanOutput out, Map<String, Integer> visitedStrings) {
        // The header is a short because there are nine flags: bits 0 to 7 fit in a byte, but
        // vmVendor takes bit 8, which a byte header has no room for.
        final short header = SerializationHelper.writeShort(BitPacker.packBits(
            SerializationHelper.isNonEmpty(event.version),
            SerializationHelper.isNonEmpty(event.vendor),
            SerializationHelper.isNonEmpty(event.runtimeName),
            SerializationHelper.isNonEmpty(event.runtimeVersion),
            SerializationHelper.isNonEmpty(event.classVersion),
            SerializationHelper.isNonEmpty(event.vmInfo),
            SerializationHelper.isNonEmpty(event.vmName),
            SerializationHelper.isNonEmpty(event.vmVersion),
            SerializationHelper.isNonEmpty(event.vmVendor)), out);

        if (BitPacker.isBitClear(header, 0)) {
            // Every string goes through the same visitedStrings map, so all nine writes of a
            // record must use it, and their order must match readFields.
            SerializationHelper.writeString(event.version, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 1)) {
            SerializationHelper.writeString(event.vendor, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 2)) {
            SerializationHelper.writeString(event.runtimeName, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 3)) {
            SerializationHelper.writeString(event.runtimeVersion, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 4)) {
            SerializationHelper.writeString(event.classVersion, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 5)) {
            SerializationHelper.writeString(event.vmInfo, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 6)) {
            SerializationHelper.writeString(event.vmName, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 7)) {
            SerializationHelper.writeString(event.vmVersion, out, visitedStrings);
        }
        if (BitPacker.isBitClear(header, 8)) {
            // Bit 8 lies beyond a byte, so this check only works because the header was written as
            // a short.
            SerializationHelper.writeString(event.vmVendor, out, visitedStrings);
        }
    }

    public static MavenJvm readFields(ScanInput in, List<String> visitedStrings) {
        // The header is read as a short to match writeShort; reading a byte here would misalign
        // every string that follows.
        final short header = ValueReader.readShort(in);
        final String version;
        if (BitPacker.isBitClear(header, 0)) {
            version = ValueReader.readString(in, visitedStrings);
        } else {
            // An omitted string becomes the empty string, so each field of the result can be used
            // without a null check.
            version = "";
        }
        final String vendor;
        if (BitPacker.isBitClear(header, 1)) {
            vendor = ValueReader.readString(in, visitedStrings);
        } else {
            vendor = "";
        }
        final String runtimeName;
        if (BitPacker.isBitClear(header, 2)) {
            runtimeName = ValueReader.readString(in, visitedStrings);
        } else {
            runtimeName = "";
        }

        final String runtimeVersion;
        if (BitPacker.isBitClear(header, 3)) {
            runtimeVersion = ValueReader.readString(in, visitedStrings);
        } else {
            runtimeVersion = "";
        }
        final String classVersion;
        if (BitPacker.isBitClear(header, 4)) {
            classVersion = ValueReader.readString(in, visitedStrings);
        } else {
            classVersion = "";
        }
        final String vmInfo;
        if (BitPacker.isBitClear(header, 5)) {
            vmInfo = ValueReader.readString(in, visitedStrings);
        } else {
            vmInfo = "";
        }

        final String vmName;
        if (BitPacker.isBitClear(header, 6)) {
            vmName = ValueReader.readString(in, visitedStrings);
        } else {
            vmName = "";
        }

        final String vmVersion;
        if (BitPacker.isBitClear(header, 7)) {
            vmVersion = ValueReader.readString(in, visitedStrings);
        } else {
            vmVersion = "";
        }

        final String vmVendor;
        if (BitPacker.isBitClear(header, 8)) {
            // vmVendor is read last because writeFields writes it last; after this read the stream
            // sits at whatever follows the record.
            vmVendor = ValueReader.readString(in, visitedStrings);
        } else {
            vmVendor = "";
        }

        return new MavenJvm(version, vendor, runtimeName, runtimeVersion, classVersion, vmInfo, vmName, vmVersion, vmVendor);
    }

    @Override
    public void write(Object value, ScanOutput kout) {
        final MavenJvm info = (MavenJvm) value;
        writeTyped(info, kout);
    }

    @Override
    public Object read(ScanInput kin) {
        return readTyped(kin);
    }
}
