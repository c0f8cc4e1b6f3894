/*
 * Versions of the scan payload format; each pairs a number with an event data encoding and a
 * serializer factory. A Format is found either from an explicit version number, which falls back
 * to V2 when absent, or from the build tool and its agent version. For Gradle and Maven, agents up
 * to a cutoff major.minor version use V1.
 */
package com.torronix.scan.server.serialization;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.enterprise.version.maven.MavenAgentVersions;
import com.torronix.enterprise.version.releases.RecentVersions;
import com.torronix.ratpack.support2.UnhandledSwitchValueException;
import com.torronix.scan.agent.serialization.scan.serializer.HeaderFlags;
import com.torronix.scan.agent.serialization.scan.serializer.SerializerFactories;
import com.torronix.scan.agent.serialization.scan.serializer.SerializerFactory;
import com.torronix.scan.model.Describe;

public enum Format {
    V1(1, EventDataFormat.JSON, HeaderFlags.JSON_FACTORY),
    V2(2, EventDataFormat.KRYO, SerializerFactories.KRYO_FACTORY),;

    public final short version;
    public final EventDataFormat eventDataFormat;
    public final SerializerFactory serializerFactory;

    Format(int version, EventDataFormat eventDataFormat, SerializerFactory serializerFactory) {
        // Kept as a short; fromVersion matches on the same numbers.
        this.version = (short) version;
        this.eventDataFormat = eventDataFormat;
        this.serializerFactory = serializerFactory;
    }

    /**
     * V2, so a null version and Format-based defaults elsewhere resolve to the Kryo data format.
     */
    public static final Format DEFAULT = V2;

    /**
     * A null version means none was given and yields DEFAULT; any number other than 1 or 2 throws
     * IllegalArgumentException.
     */
    public static Format fromVersion(@Describe Short version) {
        if (version == null) {
            return DEFAULT;
        }
        switch(version) {
            case 1:
                return V1;
            case 2:
                return V2;
            default:
                throw new IllegalArgumentException("Unknown version: " + version);
        }
    }

    public static final BuildAgentVersion LAST_V1_GRADLE_PLUGIN_MAJOR_MINOR_VERSION = RecentVersions.v3_4;
    public static final BuildAgentVersion LAST_V1_MAVEN_EXTENSION_MAJOR_MINOR_VERSION = MavenAgentVersions.v2_2;

    public static Format fromToolVersion(BuildAgentToolVersion toolVersion) {
        return fromBuildTool(toolVersion.toolType, toolVersion.agentVersion);
    }

    public static Format fromBuildTool(BuildToolType buildTool, BuildAgentVersion version) {
        // The version is cut to major and minor so that patch releases share their line's format:
        // a Gradle agent whose major.minor equals v3_4 gets V1, and later lines get V2.
        version = version.majorAndMinor();
        switch(buildTool) {
            case GRADLE:
                return version.isAtMost(LAST_V1_GRADLE_PLUGIN_MAJOR_MINOR_VERSION) ? V1 : V2;
            case MAVEN:
                return version.isAtMost(LAST_V1_MAVEN_EXTENSION_MAJOR_MINOR_VERSION) ? V1 : V2;
            case BAZEL:
                // Bazel agents always get V2, whatever their version.
                return V2;
            default:
                // Any other tool type throws instead of guessing a format.
                throw new UnhandledSwitchValueException(buildTool);
        }
    }
}
