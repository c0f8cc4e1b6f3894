/*
 * Turns license text into a DecodedLicense, and the signed fields into LicenseFileDetails. decode
 * tells the formats apart by a leading "{" after trimming; any other text must be exactly two
 * dot-separated URL-safe Base64 parts. details parses the signed bytes as JSON and requires the
 * text fields signingKeyId, id, issuedTo, issuedAt and expiresAt. Each failure in decode and
 * details comes out as an IllegalArgumentException. LicenseConverter shares MAPPER, so the same
 * mapper reads and writes license JSON.
 */
package com.torronix.enterprise.license.file;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torronix.enterprise.license.key.DefaultSigningKeySource;
import com.torronix.enterprise.license.model.LicenseFileDetails;
import com.torronix.enterprise.license.verification.LicenseSignatureVerifier;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Optional;

/**
 * Reads license files of either format. Malformed content fails with IllegalArgumentException.
 */
public interface LicenseReader {

    ObjectMapper MAPPER = new ObjectMapper();

    LicenseFileDetails read(String license);

    /**
     * Fails with IllegalArgumentException unless the license is signed by a known key.
     */
    void verify(String license);

    /**
     * A reader that verifies against the default signing keys.
     */
    static LicenseReader create() {
        // Signing keys for this reader's verify are looked up in DefaultSigningKeySource.
        return new SignedLicenseReader(new LicenseSignatureVerifier(new DefaultSigningKeySource()));
    }

    static DecodedLicense decode(String license) {
        String text = license.trim();
        try {
            if (text.startsWith("{")) {
                JsonNode root = MAPPER.readTree(text);
                JsonNode fields = root.get("license");
                JsonNode signature = root.get("signature");
                if (fields == null || !fields.isObject() || signature == null || !signature.isTextual()) {
                    throw new IllegalArgumentException("The license file is not valid: it must have 'license' and 'signature' fields.");
                }
                // The fields object is re-serialized compactly, so the signed bytes are the
                // compact JSON of the nested object in document order, not the file's own spacing.
                // The signature here uses the standard Base64 alphabet, while the compact form
                // uses URL-safe.
                return new DecodedLicense(LicenseFormat.STANDARD, MAPPER.writeValueAsBytes(fields), Base64.getDecoder().decode(signature.asText()));
            }
            // Splits on a literal dot: "abc.def" gives two parts, while "abc" and "a.b.c" fail.
            // split drops trailing empty strings, so "abc." also gives one part and fails.
            String[] parts = text.split("\\.");
            if (parts.length != 2) {
                throw new IllegalArgumentException("The license file is not valid: unknown format.");
            }
            return new DecodedLicense(LicenseFormat.COMPACT, Base64.getUrlDecoder().decode(parts[0]), Base64.getUrlDecoder().decode(parts[1]));
        } catch (IOException | IllegalArgumentException e) {
            // Messages that already start with "The license" are kept; others, such as Base64 or
            // JSON parse errors, get the "not valid" prefix.
            throw new IllegalArgumentException(e instanceof IllegalArgumentException && e.getMessage().startsWith("The license")
                ? e.getMessage() : "The license file is not valid: " + e.getMessage(), e);
        }
    }

    static LicenseFileDetails details(DecodedLicense decoded) {
        try {
            JsonNode fields = MAPPER.readTree(new String(decoded.signedContent(), StandardCharsets.UTF_8));
            List<String> entitlements = new ArrayList<>();
            // path yields a missing node when "entitlements" is absent, and iterating it adds
            // nothing, so the list is empty; each element is taken with asText.
            fields.path("entitlements").forEach(e -> entitlements.add(e.asText()));
            // Arguments are evaluated in order, so the first missing field reported is the
            // earliest one in this list. customerId is optional and is read with asText even when
            // it is not text. The two instants must parse with Instant.parse, and its
            // DateTimeParseException is caught below.
            return new LicenseFileDetails(
                new LicenseFileDetails.Id(required(fields, "signingKeyId")),
                new LicenseFileDetails.Id(required(fields, "id")),
                Optional.ofNullable(fields.get("customerId")).map(n -> new LicenseFileDetails.Id(n.asText())),
                required(fields, "issuedTo"),
                Instant.parse(required(fields, "issuedAt")),
                Instant.parse(required(fields, "expiresAt")),
                entitlements);
        } catch (IOException | RuntimeException e) {
            // An IllegalArgumentException from required keeps its own message; other failures,
            // such as an unparsable instant, get the "not valid" prefix.
            throw new IllegalArgumentException(e instanceof IllegalArgumentException ? e.getMessage() : "The license file is not valid: " + e.getMessage(), e);
        }
    }

    private static String required(JsonNode fields, String name) {
        JsonNode node = fields.get(name);
        // A field that is present but not text, such as a number, is reported as missing.
        if (node == null || !node.isTextual()) {
            throw new IllegalArgumentException("The license file is not valid: missing field '" + name + "'.");
        }
        return node.asText();
    }
}
