/*
 * Detects and parses the header at the start of a scan event stream. The first two bytes decide
 * the format. A V2 signature is followed by a short version, a short content length and three UTF
 * strings naming the producing tool. The gzip magic bytes mean a V1 stream, which yields
 * ScanMetadata.UNSPECIFIED. With consume false the stream is marked and then reset, so the caller
 * reads again from the start; with consume true the bytes read stay consumed.
 */
package com.torronix.scan.server.eventstream;

import com.torronix.enterprise.util.Preconditions2;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.enterprise.version.buildagent.BuildToolVersion;
import com.torronix.ratpack.support2.UnhandledSwitchValueException;
import com.torronix.scan.server.serialization.Format;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

/**
 * Reads the header at the start of a scan event stream.
 */
public class ScanHeader {

    // gzip magic bytes, as read by a big-endian readShort
    private static final short V1_SIGNATURE = Short.reverseBytes((short) 0x8b1f);

    private static final int SIGNATURE_LENGTH = Short.BYTES;
    private static final int VERSION_LENGTH = Short.BYTES;
    private static final int CONTENT_LENGTH_FIELD_LENGTH = Short.BYTES;
    /**
     * 2 + 2 + 2 = 6 bytes: signature, version and content length.
     */
    private static final int HEADER_PREFIX_LENGTH = SIGNATURE_LENGTH + VERSION_LENGTH + CONTENT_LENGTH_FIELD_LENGTH;

    /**
     * Peeks at the first two bytes and resets, so nothing is consumed; returns true for either
     * known signature and false otherwise, while a stream shorter than two bytes makes readShort
     * throw.
     */
    public static boolean isScanHeader(InputStream inputStream) throws IOException {
        Preconditions2.checkArgument(inputStream.markSupported(), () -> "Can't read scan header from non-mark-supporting input stream");
        inputStream.mark(SIGNATURE_LENGTH);
        try {
            Format format = readFormat(toDataInput(inputStream), false);
            return format != null;
        } finally {
            inputStream.reset();
        }
    }

    public static ScanMetadata readHeader(InputStream inputStream, boolean consume) throws IOException {
        if (!consume) {
            Preconditions2.checkArgument(inputStream.markSupported(), () -> "Can't read scan header from non-mark-supporting input stream");
            // This mark covers only the six prefix bytes; readV2Metadata re-marks with a larger
            // limit once the content length is known.
            inputStream.mark(HEADER_PREFIX_LENGTH);
        }

        try {
            DataInput input = toDataInput(inputStream);
            Format format = readFormat(input, true);
            switch (format) {
                case V2:
                    return readV2Header(input, inputStream, consume);
                case V1:
                    return ScanMetadata.UNSPECIFIED;
                default:
                    throw new UnhandledSwitchValueException(format);
            }
        } finally {
            if (!consume) {
                inputStream.reset();
            }
        }
    }

    private static DataInput toDataInput(InputStream inputStream) {
        // A new DataInputStream passes its reads through to inputStream, so mark and reset on
        // inputStream still cover them.
        return inputStream instanceof DataInput ? (DataInput) inputStream : new DataInputStream(inputStream);
    }

    private static Format readFormat(DataInput input, boolean throwOnError) throws IOException {
        short signature = input.readShort();
        // A fixed V2 signature, compared as a signed big-endian short.
        if (signature == 10437) {
            return Format.V2;
        }
        if (signature == V1_SIGNATURE) {
            return Format.V1;
        }
        // isScanHeader passes false so that an unknown signature gives null instead of an
        // exception.
        if (throwOnError) {
            throw new IllegalArgumentException("Scan 2 byte signature " + signature + " is unknown");
        }
        return null;
    }

    private static ScanMetadata readV2Header(DataInput input, InputStream inputStream, boolean consume) throws IOException {
        short version = input.readShort();
        // Only the version number of Format.V2 is accepted after a V2 signature.
        if (version == Format.V2.version) {
            return readV2Metadata(input, inputStream, consume);
        }
        throw new IllegalArgumentException("Scan format version " + version + " is unknown");
    }

    private static ScanMetadata readV2Metadata(DataInput input, InputStream inputStream, boolean consume) throws IOException {
        short contentLength = input.readShort();
        if (!consume) {
            // Rewinds and re-marks with a limit covering the prefix plus the content, because
            // reading the strings would exceed the earlier six-byte mark; a contentLength of 40
            // gives a limit of 46. The prefix is then skipped again so the strings are read from
            // where they start.
            inputStream.reset();
            inputStream.mark(contentLength + HEADER_PREFIX_LENGTH);
            Preconditions2.checkState(input.skipBytes(HEADER_PREFIX_LENGTH) == HEADER_PREFIX_LENGTH,
                () -> "Couldn't skip " + HEADER_PREFIX_LENGTH + " bytes in input stream, despite having just read that many bytes from it");
        }
        return new ScanMetadata(Format.V2, Optional.of(readToolVersion(input)));
    }

    private static BuildAgentToolVersion readToolVersion(DataInput stream) throws IOException {
        String btt = stream.readUTF();
        String btv = stream.readUTF();
        String bav = stream.readUTF();
        // valueOf throws IllegalArgumentException when the name matches no BuildToolType constant.
        BuildToolType toolType = BuildToolType.valueOf(btt);
        BuildToolVersion toolVersion = BuildToolVersion.parse(btv);
        BuildAgentVersion agentVersion = BuildAgentVersion.parse(bav);
        return new BuildAgentToolVersion(toolType, toolVersion, agentVersion);
    }

}
