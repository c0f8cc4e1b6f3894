/*
 * Build tool version that parses into a VersionNumber and is valid only if its string fits
 * VERSION_PATTERN. requireValid returns this when valid and throws IllegalStateException
 * otherwise.
 */
package com.torronix.scan.version;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonCreator;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.regex.Pattern;

@SuppressFBWarnings(value = "SECRD", justification = "regex taken from BT code is vulnerable to ReDos attacks")
public final class ToolVersion extends AbstractVersion<ToolVersion> {

    /**
     * Two or more dot-separated numbers, then optionally a suffix like -rc-1, then optionally
     * -SNAPSHOT or fourteen digits with an optional signed four-digit group.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("((\\d+)(\\.\\d+)+)(-(\\p{Alpha}+)-(\\w+))?(-(SNAPSHOT|\\d{14}([-+]\\d{4})?))?");

    @JsonCreator
    public static ToolVersion parse(String version) {
        return new ToolVersion(VersionNumber.parse(version));
    }

    private ToolVersion(VersionNumber number) {
        super(number, VERSION_PATTERN);
    }

    public ToolVersion toLowestPatch() {
        return new ToolVersion(number.toLowestPatch());
    }

    public ToolVersion toHighestPatch() {
        return new ToolVersion(number.toHighestPatch());
    }

    public ToolVersion requireValid() {
        if (!isValid()) {
            throw new IllegalStateException("Version " + asString() + " is not a valid build tool version");
        }
        return this;
    }

    @Override
    public String toString() {
        return super.asString();
    }

}
