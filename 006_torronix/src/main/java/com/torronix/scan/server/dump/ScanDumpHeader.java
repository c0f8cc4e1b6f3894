/*
 * Writes and reads the binary header at the start of a scan dump. The header is a short format
 * version number followed by three modified-UTF-8 strings: the tool type name, the tool version
 * and the agent version. writeHeader writes nothing for a format without a header number.
 * readHeader always expects a number, accepts only V2, and builds a ScanDumpMetadata whose
 * constructor then derives the event stream format.
 */
package com.torronix.scan.server.dump;

import com.torronix.enterprise.util.Preconditions2;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.enterprise.version.buildagent.BuildToolVersion;
import com.torronix.scan.server.compatibility.BuildAgentVersionMatcher;
import com.torronix.scan.server.compatibility.BuildToolVersionMatcher;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class ScanDumpHeader {

    public static void writeHeader(ScanDumpMetadata scanDumpMetadata, DataOutput output) throws IOException {
        if (scanDumpMetadata.formatVersion.hasHeader()) {
            // Rejects any numbered format other than V2, because the layout below is the only one
            // this class can write.
            Preconditions2.checkArgument(scanDumpMetadata.formatVersion == ScanDumpFormatVersion.V2, () -> "Don't know how to write header for dump format " + scanDumpMetadata.formatVersion);
            output.writeShort(scanDumpMetadata.formatVersion.getHeaderVersion());
            writeToolVersion(scanDumpMetadata.scanProducer, output);
        }
    }

    public static ScanDumpMetadata readHeader(DataInput input) throws IOException {
        // fromVersion throws IllegalArgumentException for an unknown number, so input that is not
        // a dump usually fails here, before the V2 check.
        ScanDumpFormatVersion scanDumpFormatVersion = ScanDumpFormatVersion.fromVersion(input.readShort());
        Preconditions2.checkArgument(scanDumpFormatVersion == ScanDumpFormatVersion.V2, () -> "Don't know how to read header for dump format " + scanDumpFormatVersion);
        BuildAgentToolVersion buildAgentToolVersion = readToolVersion(input);
        return new ScanDumpMetadata(scanDumpFormatVersion, buildAgentToolVersion);
    }

    private static void writeToolVersion(BuildAgentToolVersion buildAgentToolVersion, DataOutput os) throws IOException {
        // The three strings must be written in the order that readToolVersion reads them back:
        // type, tool version, agent version.
        os.writeUTF(buildAgentToolVersion.toolType.name());
        os.writeUTF(buildAgentToolVersion.toolVersion.asString());
        os.writeUTF(buildAgentToolVersion.agentVersion.asString());
    }

    private static BuildAgentToolVersion readToolVersion(DataInput stream) throws IOException {
        String btt = stream.readUTF();
        String btv = stream.readUTF();
        String bav = stream.readUTF();
        // valueOf throws IllegalArgumentException when the name matches no BuildToolType constant,
        // and malformed version strings fail inside the matchers.
        BuildToolType toolType = BuildToolType.valueOf(btt);
        BuildToolVersion toolVersion = BuildToolVersionMatcher.parseVersion(btv);
        BuildAgentVersion agentVersion = BuildAgentVersionMatcher.parseVersion(bav);
        return new BuildAgentToolVersion(toolType, toolVersion, agentVersion);
    }

}
