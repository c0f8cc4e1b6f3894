/*
 * Version with no tool or agent role, valid only when its string is two or more dot-separated
 * numbers with no suffix.
 */
package com.torronix.scan.version;

import java.util.regex.Pattern;

/**
 * A comparable version.
 */
public class GenericVersion extends AbstractVersion<GenericVersion> {

    private static final Pattern VERSION_PATTERN = Pattern.compile("((\\d+)(\\.\\d+)+)");

    public static GenericVersion parse(String version) {
        return new GenericVersion(VersionNumber.parse(version));
    }

    private GenericVersion(VersionNumber version) {
        super(version, VERSION_PATTERN);
    }

    public GenericVersion toHighestPatch() {
        return new GenericVersion(number.toHighestPatch());
    }

    @Override
    public String toString() {
        return super.asString();
    }

}
