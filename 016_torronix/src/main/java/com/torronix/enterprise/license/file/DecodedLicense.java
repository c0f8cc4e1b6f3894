package com.torronix.enterprise.license.file;

/**
 * A license file taken apart: the signed bytes of the license fields (compact JSON) and the
 * signature over them.
 */
public record DecodedLicense(LicenseFormat format, byte[] signedContent, byte[] signature) {
}
