/*
 * Agent release version that parses its string into a VersionNumber. It is valid when its string
 * has two or three numeric parts with an optional hyphenated suffix, such as 3.5.3-prerelease.
 */
package com.torronix.scan.version;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.regex.Pattern;

/**
 * A comparable version of a build agent release.
 */
@SuppressFBWarnings(value = "SECRD", justification = "Pattern regex has been manually confirmed to not introduce DoS vulnerability")
public final class AgentVersion extends AbstractVersion<AgentVersion> {

    private static final Pattern VERSION_PATTERN = Pattern.compile("\\d+\\.\\d+(?:\\.\\d+)?(?:-[\\w-]+)?");

    @JsonCreator
    public static AgentVersion parse(String version) {
        return new AgentVersion(VersionNumber.parse(version));
    }

    private AgentVersion(VersionNumber number) {
        super(number, VERSION_PATTERN);
    }

    public AgentVersion toLowestPatch() {
        return new AgentVersion(number.toLowestPatch());
    }

    public AgentVersion toHighestPatch() {
        return new AgentVersion(number.toHighestPatch());
    }

    /**
     * Returns this unchanged when valid so calls can be chained, and throws IllegalStateException
     * naming the version otherwise.
     */
    public AgentVersion requireValid() {
        if (!isValid()) {
            throw new IllegalStateException("Version " + asString() + " is not a valid build agent version");
        }
        return this;
    }

    @Override
    public String toString() {
        return super.asString();
    }

}
