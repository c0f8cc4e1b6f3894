/*
 * Looks up the public key for a signing key id and checks the license's signature over its signed
 * bytes. The method returns normally only when the signature verifies. An unknown key id and a
 * mismatched signature each throw an IllegalArgumentException with its own message.
 */
package com.torronix.enterprise.license.verification;

import com.torronix.enterprise.license.file.DecodedLicense;
import com.torronix.enterprise.license.key.SigningKeySource;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.Signature;

/**
 * Checks the signature of a license with the key its signing key id names.
 */
public final class LicenseSignatureVerifier {
    private final SigningKeySource keySource;

    public LicenseSignatureVerifier(SigningKeySource keySource) {
        this.keySource = keySource;
    }

    public void verify(String signingKeyId, DecodedLicense license) {
        PublicKey key = keySource.find(signingKeyId)
            .orElseThrow(() -> new IllegalArgumentException("License signature verification failed: unknown signing key '" + signingKeyId + "'."));
        boolean valid;
        try {
            // The signature algorithm is taken from the key's algorithm name, so an Ed25519 key
            // from ProvidedSigningKeySource selects Ed25519 signing.
            Signature signature = Signature.getInstance(key.getAlgorithm());
            signature.initVerify(key);
            signature.update(license.signedContent());
            valid = signature.verify(license.signature());
        } catch (GeneralSecurityException e) {
            // Provider and key errors, and malformed signature bytes (a SignatureException), count
            // as a mismatch and get the same message as a wrong signature.
            valid = false;
        }
        if (!valid) {
            throw new IllegalArgumentException("License signature verification failed: the signature does not match the license.");
        }
    }
}
