package com.torronix.enterprise.license.file;

import java.util.Arrays;
import java.util.Optional;

/**
 * The formats of a license file. A standard license is a JSON document with the license fields
 * and the signature; a compact license is one line: the Base64 (URL-safe) of the signed license
 * fields, a dot, and the Base64 of the signature.
 */
public enum LicenseFormat {
    STANDARD("standard"),
    COMPACT("compact");

    public final String displayName;

    LicenseFormat(String displayName) {
        this.displayName = displayName;
    }

    public static Optional<LicenseFormat> fromName(String name) {
        return Arrays.stream(values()).filter(f -> f.displayName.equalsIgnoreCase(name.trim())).findFirst();
    }
}
