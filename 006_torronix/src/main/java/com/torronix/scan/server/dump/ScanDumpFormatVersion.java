/*
 * Enumerates scan dump format versions, each pairing an optional header version number with a
 * function that picks the event stream format from the producing tool's version. A format with a
 * number is written with a header carrying that number. fromVersion maps a number read back to its
 * constant, and getHeaderVersion may only be called when hasHeader is true.
 */
package com.torronix.scan.server.dump;

import com.torronix.enterprise.util.Preconditions2;
import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.scan.server.serialization.Format;

import java.util.Optional;
import java.util.function.Function;

@SuppressWarnings("OptionalUsedAsFieldOrParameterType")
public enum ScanDumpFormatVersion {

    /**
     * V2 is identified by header number 2 and derives its event stream format from the producing
     * tool version.
     */
    V2(Optional.of(2), Format::fromToolVersion),

    /**
     * V3 has no header number, so fromVersion can never return it; it uses Format.DEFAULT whatever
     * the tool version.
     */
    V3(Optional.empty(), it -> Format.DEFAULT);

    private final Optional<Short> versionNumber;
    private final Function<BuildAgentToolVersion, Format> formatMapper;

    ScanDumpFormatVersion(Optional<Integer> version, Function<BuildAgentToolVersion, Format> eventStreamSerializationFormatFunction) {
        // Narrows the int to a short, so 2 becomes (short) 2, which equals the short later read
        // from a header.
        this.versionNumber = version.map(it -> (short) (int) it);
        this.formatMapper = eventStreamSerializationFormatFunction;
    }

    public boolean hasHeader() {
        return versionNumber.isPresent();
    }

    public short getHeaderVersion() {
        Preconditions2.checkArgument(versionNumber.isPresent(), () -> "Scan dump " + this + " format does not require a header");
        return versionNumber.get();
    }

    public Format toEventStreamFormat(BuildAgentToolVersion buildAgentToolVersion) {
        return formatMapper.apply(buildAgentToolVersion);
    }

    public static ScanDumpFormatVersion fromVersion(short version) {
        Optional<Short> targetVersion = Optional.of(version);
        for (ScanDumpFormatVersion it : ScanDumpFormatVersion.values()) {
            // targetVersion is always present, so a constant whose number is empty never matches
            // here.
            if (targetVersion.equals(it.versionNumber)) {
                return it;
            }
        }
        throw new IllegalArgumentException("Unsupported scan dump format serialized version " + version + ". Please check if the provided scandump is a binary" +
            "or a html file containing an auth error");
    }

}
