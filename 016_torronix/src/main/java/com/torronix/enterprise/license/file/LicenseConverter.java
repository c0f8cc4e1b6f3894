/*
 * Re-encodes a decoded license in the compact or the standard format without changing its signed
 * bytes. Compact output is the unpadded URL-safe Base64 of the content and of the signature,
 * joined by a dot. Standard output parses the signed bytes as JSON, nests them under "license"
 * next to a standard-Base64 "signature", and pretty-prints the result. Both formats end with the
 * platform line separator.
 */
package com.torronix.enterprise.license.file;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torronix.enterprise.license.model.LicenseFileDetails;

import java.io.IOException;
import java.util.Base64;

/**
 * Writes a decoded license in a given format. The signed bytes are kept as they are, so the
 * signature stays valid.
 */
public final class LicenseConverter {

    private LicenseConverter() {
    }

    public static String convert(DecodedLicense license, LicenseFormat format, LicenseFileDetails details) {
        switch (format) {
            case COMPACT:
                return Base64.getUrlEncoder().withoutPadding().encodeToString(license.signedContent())
                    + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(license.signature()) + System.lineSeparator();
            case STANDARD:
                try {
                    ObjectNode root = LicenseReader.MAPPER.createObjectNode();
                    // readTree parses the signed bytes so they nest as a JSON object.
                    // LicenseReader.decode re-serializes that object compactly when the file is
                    // read back.
                    root.set("license", LicenseReader.MAPPER.readTree(license.signedContent()));
                    root.put("signature", Base64.getEncoder().encodeToString(license.signature()));
                    return LicenseReader.MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(root) + System.lineSeparator();
                } catch (IOException e) {
                    // details is used here only to name the license id in the message.
                    throw new IllegalArgumentException("The license " + details.id().asString() + " could not be converted: " + e.getMessage(), e);
                }
            default:
                throw new IllegalArgumentException("Unknown format " + format);
        }
    }
}
