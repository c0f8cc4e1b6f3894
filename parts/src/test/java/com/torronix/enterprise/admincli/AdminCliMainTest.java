/*
 * Runs the admin CLI end to end inside a temporary working directory. For each call, run builds a
 * CommandContext over that directory with in-memory UTF-8 output and error streams, the given
 * STDIN text, an empty map and the given properties, then parses and executes the arguments and
 * returns the exit code and captured text. Files written by one call, such as a generated key, are
 * read by later calls in the same test, so the order of calls inside a test matters. The tests
 * cover keys, encryption, hashing, validation, the schema, upgrades, license conversion and
 * signature checks, and picocli usage errors.
 */
package com.torronix.enterprise.admincli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torronix.enterprise.cli.CommandContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The admin CLI as a user calls it: arguments, STDIN and files in, exit code, STDOUT and STDERR out.
 */
class AdminCliMainTest {

    @TempDir
    Path dir;

    /**
     * Holds what a single invocation returns; because this is a record, equals compares all three
     * fields, which lets a clean validate run be checked against new Run(0, "", "").
     */
    record Run(int exitCode, String out, String err) {
    }

    Run run(String stdin, Properties properties, String... args) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        CommandContext context = new CommandContext(dir, new PrintStream(out, true, StandardCharsets.UTF_8), new PrintStream(err, true, StandardCharsets.UTF_8),
            new ByteArrayInputStream(stdin.getBytes(StandardCharsets.UTF_8)), Map.of(), properties);
        // runWith executes parseAndExecute within this context, and the int it returns is taken as
        // the exit code.
        int exitCode = context.runWith(() -> new AdminCliMain().parseAndExecute(args));
        return new Run(exitCode, out.toString(StandardCharsets.UTF_8), err.toString(StandardCharsets.UTF_8));
    }

    /**
     * Shorthand for a call with empty STDIN and no properties.
     */
    Run run(String... args) {
        return run("", new Properties(), args);
    }

    /**
     * Writes the content into the working directory and returns only the name, so the name can be
     * passed as a relative CLI argument.
     */
    String write(String name, String content) throws Exception {
        Files.writeString(dir.resolve(name), content);
        return name;
    }

    /**
     * A schema version 1 config that has comments, a blank line and a nested secret, used by the
     * encrypt-all, validate and upgrade tests.
     */
    static final String CONFIG_V1 = "# installation settings\n\nversion: 1\n# public name\nhostname: scans.example.com\nemail:\n  host: mail.example.com\n  smtpPassword: hunter2\n";

    @Test
    void encryptsThenDecryptsAValueWithAGeneratedKey() {
        assertEquals(0, run("config-file", "generate-key", "-o", "key.txt").exitCode);
        // Passing "-s -" reads the secret from STDIN; decrypting with "-o -" prints it to STDOUT,
        // ending in the platform line separator.
        Run encrypted = run("s3cret\n", new Properties(), "config-file", "encrypt", "-k", "key.txt", "-s", "-", "-o", "secret.txt");
        assertEquals(0, encrypted.exitCode, encrypted.err);

        Run decrypted = run("config-file", "decrypt", "-k", "key.txt", "-s", "secret.txt", "-o", "-");
        assertEquals("s3cret" + System.lineSeparator(), decrypted.out);

        run("config-file", "generate-key", "-o", "other-key.txt");
        // A key other than the one used for encryption must give exit code 1 and an explanatory
        // message.
        Run wrongKey = run("config-file", "decrypt", "-k", "other-key.txt", "-s", "secret.txt", "-o", "-");
        assertEquals(1, wrongKey.exitCode);
        assertTrue(wrongKey.err.contains("The secret was not encrypted with the given key."), wrongKey.err);
    }

    @Test
    void refusesABrokenKeyAndAPlainSecret() throws Exception {
        // write runs while the argument list is being built, so the key and secret files exist
        // before the CLI reads them.
        Run badKey = run("config-file", "encrypt", "-k", write("key.txt", "not-a-key"), "-s", write("s.txt", "x"));
        assertEquals(1, badKey.exitCode);
        assertTrue(badKey.err.contains("The provided encryption key is invalid."), badKey.err);

        run("config-file", "generate-key", "-o", "good-key.txt");
        // s.txt still holds the plain text "x" from the step above, which decrypt rejects.
        Run plain = run("config-file", "decrypt", "-k", "good-key.txt", "-s", "s.txt", "-o", "-");
        assertTrue(plain.err.contains("The secret is not an encrypted secret."), plain.err);
    }

    @Test
    void hashesAndEncryptsRandomlyUnlessTheUnsafeConstantSwitchesAreOn() {
        // Two hashes of the same input differ, so salting is random by default, and each output
        // starts with a pbkdf2-sha256 prefix.
        String first = run("pw\n", new Properties(), "config-file", "hash", "-s", "-").out;
        String second = run("pw\n", new Properties(), "config-file", "hash", "-s", "-").out;
        assertTrue(first.startsWith("pbkdf2-sha256:"), first);
        assertNotEquals(first, second);

        Properties constantSalt = new Properties();
        // With the constant-salt property set, hashing becomes repeatable and two calls print the
        // same text.
        constantSalt.setProperty("gradle-enterprise-admin.constant-salt", "true");
        assertEquals(run("pw\n", constantSalt, "config-file", "hash", "-s", "-").out, run("pw\n", constantSalt, "config-file", "hash", "-s", "-").out);

        run("config-file", "generate-key", "-o", "key.txt");
        String[] encrypt = {"config-file", "encrypt", "-k", "key.txt", "-s", "-"};
        assertNotEquals(run("pw\n", new Properties(), encrypt).out, run("pw\n", new Properties(), encrypt).out);
        Properties constantIv = new Properties();
        // In the same way, the constant-iv property makes two encryptions with the same key print
        // the same text.
        constantIv.setProperty("gradle-enterprise-admin.constant-iv", "true");
        assertEquals(run("pw\n", constantIv, encrypt).out, run("pw\n", constantIv, encrypt).out);
    }

    @Test
    void encryptsAllSecretsOfAConfigOnceAndDecryptsThem() throws Exception {
        run("config-file", "generate-key", "-o", "key.txt");
        // encrypt-all rewrites only the secret fields, so the password gains an aes256 prefix
        // while the hostname stays plain.
        Run encrypted = run("config-file", "encrypt-all", "-k", "key.txt", "-c", write("config.yaml", CONFIG_V1), "-o", "encrypted.yaml");
        assertEquals(0, encrypted.exitCode, encrypted.err);
        String encryptedConfig = Files.readString(dir.resolve("encrypted.yaml"));
        assertTrue(encryptedConfig.contains("smtpPassword: aes256:") && encryptedConfig.contains("hostname: scans.example.com"), encryptedConfig);

        // Running encrypt-all again on its own output is refused, so an already encrypted secret
        // is not encrypted a second time.
        Run again = run("config-file", "encrypt-all", "-k", "key.txt", "-c", "encrypted.yaml");
        assertEquals(1, again.exitCode);
        assertTrue(again.err.contains("The config file has encrypted secrets. Please decrypt them first."), again.err);

        Run decrypted = run("config-file", "decrypt-all", "-k", "key.txt", "-c", "encrypted.yaml", "-o", "-");
        assertTrue(decrypted.out.contains("smtpPassword: hunter2"), decrypted.out);

        run("config-file", "generate-key", "-o", "other-key.txt");
        Run wrongKey = run("config-file", "decrypt-all", "-k", "other-key.txt", "-c", "encrypted.yaml", "-o", "-");
        assertEquals(1, wrongKey.exitCode);
        // When the key is wrong, each secret that failed to decrypt is listed by its dotted path.
        assertTrue(wrongKey.err.contains(" - email.smtpPassword"), wrongKey.err);
    }

    @Test
    void validatesAGoodAndABrokenConfig() throws Exception {
        Run good = run("config-file", "validate", write("good.yaml", CONFIG_V1));
        // A valid config exits with 0 and prints nothing to either stream.
        assertEquals(new Run(0, "", ""), good);

        // The broken config breaks four rules at once: a plain value where a hashed secret is
        // required, a missing required nested field, a port above 65535 and an unknown key; all
        // four are reported together.
        Run broken = run("config-file", "validate", write("broken.yaml", "version: 1\nsystemPassword: plain\nemail:\n  port: 70000\nfoo: 1\n"));
        assertEquals(1, broken.exitCode);
        assertTrue(broken.err.contains("The config file content is invalid:"), broken.err);
        for (String problem : new String[]{"systemPassword: must be a hashed secret", "email.host: is required", "email.port: must be between 1 and 65535", "foo: is not a known property"}) {
            assertTrue(broken.err.contains(" - " + problem), broken.err);
        }
        // A version above the known range is refused, and the message states the supported range.
        assertTrue(run("config-file", "validate", write("future.yaml", "version: 99\n")).err.contains("version: must be a schema version from 1 to"));
    }

    @Test
    void printsTheJsonSchemaOfTheLatestVersion() throws Exception {
        Run schema = run("config-file", "schema");
        var json = new ObjectMapper().readTree(schema.out);
        assertEquals("https://json-schema.org/draft/2020-12/schema", json.get("$schema").asText());
        // The schema printed is for the latest version, 2, and it marks the email password as an
        // encrypted secret through an x-secret keyword.
        assertEquals(2, json.at("/properties/version/const").asInt());
        assertEquals("encrypted", json.at("/properties/email/properties/password/x-secret").asText());
    }

    @Test
    void upgradesAConfigKeepingItsComments() throws Exception {
        Run upgraded = run("config-file", "upgrade", write("config.yaml", CONFIG_V1));
        assertEquals(0, upgraded.exitCode, upgraded.err);
        // Upgrading keeps the leading comments and the blank line, raises the version to 2 and
        // renames email's smtpPassword to password.
        assertTrue(upgraded.out.startsWith("# installation settings\n\nversion: 2\n# public name\nhostname: scans.example.com\n"), upgraded.out);
        assertTrue(upgraded.out.contains("  password: hunter2"), upgraded.out);

        // Upgrading to schema version 1 leaves a version 1 file unchanged, byte for byte.
        assertEquals(CONFIG_V1, run("config-file", "upgrade", "config.yaml", "--schema-version", "1").out);
        // -s is the short form of --schema-version here; a target version below the file's own
        // version is refused.
        Run downgrade = run("config-file", "upgrade", write("v2.yaml", "version: 2\n"), "-s", "1");
        assertEquals(1, downgrade.exitCode);
        assertTrue(downgrade.err.contains("Cannot downgrade from version 2 to 1"), downgrade.err);

        // --nested gives the dotted path of the config inside a larger YAML document; only that
        // part is upgraded, and sibling keys such as other are kept.
        Run nested = run("config-file", "upgrade", write("values.yaml", "global:\n  unattended:\n    configuration:\n      version: 1\n      email:\n        host: h\n        smtpPassword: p\nother: 1\n"),
            "--nested", "global.unattended.configuration");
        assertTrue(nested.out.contains("        password: p") && nested.out.contains("other: 1"), nested.out);
    }

    @Test
    void convertsALicenseAndVerifiesItsSignatureOnlyWithAKnownKey() throws Exception {
        // A new Ed25519 pair is made on each run; the CLI does not know its public key, which is
        // why debug fails until a key set is supplied.
        KeyPair keys = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
        ObjectMapper mapper = new ObjectMapper();
        ObjectNode fields = mapper.createObjectNode().put("id", "lic-1").put("signingKeyId", "test-key").put("customerId", "cust-7")
            .put("issuedTo", "Example Corp").put("issuedAt", "2025-01-01T00:00:00Z").put("expiresAt", "2026-01-01T00:00:00Z");
        fields.putArray("entitlements").add("build_scans").add("build_cache");
        Signature signer = Signature.getInstance("Ed25519");
        signer.initSign(keys.getPrivate());
        // The signature covers the serialized fields object exactly, so the license file holds
        // those same fields under "license", next to the signature in Base64.
        signer.update(mapper.writeValueAsBytes(fields));
        ObjectNode license = mapper.createObjectNode();
        license.set("license", fields);
        license.put("signature", Base64.getEncoder().encodeToString(signer.sign()));
        write("standard.license", mapper.writerWithDefaultPrettyPrinter().writeValueAsString(license));

        Run compact = run("license", "convert", "standard.license", "-f", "compact", "-o", "compact.license");
        assertEquals(0, compact.exitCode, compact.err);
        // The compact format writes the whole license on a single line.
        assertEquals(1, Files.readAllLines(dir.resolve("compact.license")).size());
        Run standard = run("license", "convert", "compact.license", "--format=standard");
        // Converting back to the standard format gives the same fields object, so no field is lost
        // on the round trip.
        assertEquals(fields, mapper.readTree(standard.out).get("license"));

        Run debug = run("license", "debug", "compact.license");
        // debug prints the license details but exits with 1, because the signing key id is
        // unknown.
        assertEquals(1, debug.exitCode);
        assertTrue(debug.out.contains("License file id: lic-1") && debug.out.contains("Customer id: cust-7") && debug.out.contains("Entitlements: build_scans, build_cache"), debug.out);
        assertTrue(debug.err.contains("unknown signing key 'test-key'"), debug.err);

        // Builds a key set with one entry under the license's signingKeyId, holding the
        // X.509-encoded public key in Base64; the whole set is then Base64-encoded again for the
        // option.
        String keySet = mapper.createObjectNode().set("keys", mapper.createArrayNode().add(mapper.createObjectNode()
            .put("id", "test-key").put("algorithm", "Ed25519").put("publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())))).toString();
        String keySetArg = "--signingKeySet=" + Base64.getEncoder().encodeToString(keySet.getBytes(StandardCharsets.UTF_8));
        assertEquals(0, run("license", "debug", "compact.license", keySetArg).exitCode);

        // Changing the issuedTo value in the standard file breaks the signature while leaving the
        // file parseable.
        write("tampered.license", Files.readString(dir.resolve("standard.license")).replace("Example Corp", "Other Corp"));
        Run tampered = run("license", "debug", "tampered.license", keySetArg);
        assertEquals(1, tampered.exitCode);
        assertTrue(tampered.err.contains("the signature does not match"), tampered.err);

        // Any format other than standard or compact is refused, and the message lists the
        // supported formats.
        Run unknownFormat = run("license", "convert", "standard.license", "-f", "xml");
        assertTrue(unknownFormat.err.contains("Unknown format 'xml'. Supported formats are: standard, compact."), unknownFormat.err);
    }

    @Test
    void refusesAMissingRequiredOptionWithPicocliMessage() {
        Run run = run("config-file", "generate-key");
        // picocli reports a missing required option with exit code 2, which differs from the
        // command failures above that return 1.
        assertEquals(2, run.exitCode);
        assertTrue(run.err.contains("Missing required option: '--output=<output-file>'"), run.err);
    }
}
