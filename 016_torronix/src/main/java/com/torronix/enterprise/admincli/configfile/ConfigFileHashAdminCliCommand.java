/*
 * Hashes one secret for storage in a config file and writes the hashed form. The secret is read
 * from a file, from STDIN, or from an interactive prompt, and it is rejected if empty. It is then
 * passed through io.transform with a fresh salt and Hashing::hash, wrapped in a HashedSecret, and
 * written out in its string form. A context property chooses between the constant-salt path and
 * the HashedSecret.of path.
 */
package com.torronix.enterprise.admincli.configfile;

import com.torronix.annotations.Sensitive;
import com.torronix.enterprise.config.model.model.HashedSecret;
import com.torronix.security.hashing.Hashing;

import java.io.IOException;

import picocli.CommandLine;

@CommandLine.Command(
        name = "hash",
        description = {
                "Cryptographically hash a secret for storing in a config file",
                "",
                "Hashed values are used for secrets that must be presented to Develocity, such as the system user password.",
                "For secrets that are presented by Develocity, such as the mail server password, see 'encrypt'."
        },
        footer = {
                "",
                "Supplying the secret inline is not supported to avoid unintentionally leaking it",
                "in the shell history or the process table. You can however simulate this by using STDIN.",
                "",
                "@|bold Examples:|@",
                "    Reading from secret environment variable",
                "        echo \"$SECRET\" | ${COMMAND-FULL-NAME} -s - -o hashed-secret.txt",
                "    Using an inline literal secret",
                "        echo \"my-password\" | ${COMMAND-FULL-NAME} -s - -o hashed-secret.txt",
                "",
                "Be mindful that such practices are less secure than using files as it could result",
                "in the key and config being recorded in shell or terminal history."
        }
)
final class ConfigFileHashAdminCliCommand extends BaseConfigFileAdminCliCommand {
    // Parsed with Boolean.parseBoolean like the IV flag, so only a case-insensitive "true" selects
    // ofUnsafeConstantSalt; any other value, or no value, uses HashedSecret.of.
    static final String CONSTANT_SALT_PROPERTY = "gradle-enterprise-admin.constant-salt";
    // Null when -s is omitted, which makes readSecretInput prompt for the secret instead of
    // reading a file; when -s is given as -, io.readFile reads from STDIN, as the option
    // description says.
    @Sensitive
    @CommandLine.Option(
            names = {"-s", "--secret"},
            paramLabel = "<secret-file>",
            order = 1,
            description = {
                    "The file containing the secret to hash (use - to read from STDIN)",
                    "If omitted, the secret will be prompted for interactively."
            }
    )
    String secretFile;
    @CommandLine.Option(
            names = {"-o", "--output"}, paramLabel = "<output-file>",
            description = {
                    "The file to write the hashed value to (use - to write to STDOUT)",
                    "If omitted, the hashed value will be written to STDOUT."
            },
            order = 2,
            defaultValue = "-"
    )
    String outputFile;

    @Override
    protected void execute() throws Exception {
        String secret = readValidatedSecret();

        HashedSecret hashed;
        if (Boolean.parseBoolean(context.properties.getProperty(CONSTANT_SALT_PROPERTY))) {
            hashed = HashedSecret.ofUnsafeConstantSalt(secret);
        } else {
            // The of method takes a char array, while the constant-salt variant takes the String
            // directly.
            hashed = HashedSecret.of(secret.toCharArray());
        }
        String hashedSecret = hashed.asString();

        io.writeFile(outputFile, hashedSecret);
    }

    // Both branches apply the same non-empty check, so an empty prompt answer or an empty file
    // ends the command with "No value provided."
    private String readSecretInput() throws IOException {
        if (secretFile == null) {
            @Sensitive String input = Console.prompt("Enter value: ");
            return io.requireNonEmpty(input, "No value provided.");
        } else {
            @Sensitive String input = io.readFile(secretFile);
            return io.requireNonEmpty(input, "No value provided.");
        }
    }

    private String readValidatedSecret() throws IOException {
        return io.transform(readSecretInput(), Hashing.salt(), Hashing::hash);
    }
}
