/*
 * Implements read and verify on top of LicenseReader's static decode and details. read parses a
 * license without checking its signature. verify decodes once and passes that same DecodedLicense
 * to the verifier, so the bytes checked are exactly the ones decode produced.
 */
package com.torronix.enterprise.license.file;

import com.torronix.enterprise.license.model.LicenseFileDetails;
import com.torronix.enterprise.license.verification.LicenseSignatureVerifier;

/**
 * A license reader that verifies signatures with the given verifier.
 */
public final class SignedLicenseReader implements LicenseReader {
    private final LicenseSignatureVerifier verifier;

    public SignedLicenseReader(LicenseSignatureVerifier verifier) {
        this.verifier = verifier;
    }

    @Override
    public LicenseFileDetails read(String license) {
        return LicenseReader.details(LicenseReader.decode(license));
    }

    @Override
    public void verify(String license) {
        DecodedLicense decoded = LicenseReader.decode(license);
        // The key id comes from the signed fields themselves, so details must parse before any
        // signature check; a malformed license fails there first.
        verifier.verify(LicenseReader.details(decoded).signingKeyId().asString(), decoded);
    }
}
