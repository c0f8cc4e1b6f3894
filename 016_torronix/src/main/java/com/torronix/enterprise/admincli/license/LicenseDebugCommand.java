/*
 * Prints the fields of a license file and then checks its signature. A SignedLicenseReader is
 * built around a LicenseSignatureVerifier, whose keys come either from a Base64 key set given on
 * the hidden --signingKeySet option or from the default key source. The license text is read from
 * a file or standard input, parsed, and printed field by field, and only then verified, so the
 * details appear even if verification then throws. An IllegalArgumentException from parsing or
 * verifying becomes an error exit with its message.
 */
package com.torronix.enterprise.admincli.license;

import com.torronix.enterprise.cli.BaseEnterpriseCliCommand;
import com.torronix.enterprise.cli.ExitException;
import com.torronix.enterprise.license.file.LicenseReader;
import com.torronix.enterprise.license.file.SignedLicenseReader;
import com.torronix.enterprise.license.key.DefaultSigningKeySource;
import com.torronix.enterprise.license.key.ProvidedSigningKeySource;
import com.torronix.enterprise.license.key.SigningKeySource;
import com.torronix.enterprise.license.model.LicenseFileDetails;
import com.torronix.enterprise.license.verification.LicenseSignatureVerifier;
import com.torronix.enterprise.util.encoding.base64.Base64Codec;

import java.nio.charset.StandardCharsets;

import org.apache.logging.log4j.util.Strings;

import picocli.CommandLine;

@CommandLine.Command(name = "debug", description = "Prints detailed information about a Develocity license file", hidden = true)
final class LicenseDebugCommand extends BaseEnterpriseCliCommand {

    @CommandLine.Parameters(index = "0", arity = "1", paramLabel = "<license-file>", description = "Path to the Develocity license file (use - to read from STDIN)")
    String licenseFile;

    /**
     * Empty by default; a blank value selects the default key source in createSigningKeySource.
     */
    @CommandLine.Option(names = "--signingKeySet", paramLabel = "<signing-key-set>", hidden = true, arity = "0..1", defaultValue = "", description = "Signing Key Set encoded with Base64. For tests only.")
    String signingKeySet;

    @Override
    protected void execute() throws Exception {
        // The reader and its key source are built before the input is read, so any failure while
        // building the key source happens before a license is consumed.
        LicenseReader licenseFileReader = createLicenseReader();

        String licenseStr = io.readInput(licenseFile);
        if (licenseStr == null) {
            throw ExitException.error("No license provided.");
        }

        try {
            LicenseFileDetails licenseDetails = licenseFileReader.read(licenseStr);
            console.println("License signing key: " + licenseDetails.signingKeyId().asString());
            console.println("License file id: " + licenseDetails.id().asString());
            // The customer id is optional in the details, and its line is left out when the id is
            // absent.
            licenseDetails.customerId().ifPresent(customerId ->
                console.println("Customer id: " + customerId.asString()));
            console.println("Issued to: " + licenseDetails.issuedTo());
            console.println("Issued at: " + licenseDetails.issuedAt());
            console.println("Expires at: " + licenseDetails.expiresAt());
            console.println("Entitlements: " + licenseDetails.entitlementsAsString());

            // verify receives the raw license text, not the details parsed above.
            licenseFileReader.verify(licenseStr);
        } catch (IllegalArgumentException e) {
            throw ExitException.error(e.getMessage());
        }
    }

    /**
     * Combines the chosen key source with a signature verifier into the reader that both parses
     * and verifies.
     */
    private LicenseReader createLicenseReader() throws Exception {
        SigningKeySource keyLookup = createSigningKeySource();
        return new SignedLicenseReader(new LicenseSignatureVerifier(keyLookup));
    }

    private SigningKeySource createSigningKeySource() throws Exception {
        // isNotBlank treats null, empty and whitespace-only values alike, so any of them falls
        // back to the default keys.
        if (Strings.isNotBlank(signingKeySet)) {
            // e.g. from test, passed in directly
            byte[] decodedBytes = Base64Codec.decode(signingKeySet);
            // The option holds Base64 of the key-set text. The decoded bytes are read as UTF-8
            // before being handed to the provided key source.
            String signingKeySetStr = new String(decodedBytes, StandardCharsets.UTF_8);
            return new ProvidedSigningKeySource(signingKeySetStr);
        } else {
            return new DefaultSigningKeySource();
        }
    }
}
