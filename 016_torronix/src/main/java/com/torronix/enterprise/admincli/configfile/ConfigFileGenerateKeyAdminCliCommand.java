/*
 * Generates a fresh encryption key and writes its string form to the required output, which is a
 * file or STDOUT when - is given, for use by the encrypt and decrypt subcommands.
 */
package com.torronix.enterprise.admincli.configfile;

import com.torronix.enterprise.config.model.encryption.EncryptionKey;

import picocli.CommandLine;

@CommandLine.Command(
        name = "generate-key",
        description = {
                "Create a key for symmetric encryption of secrets",
                "",
                "The generated key can be used with the 'encrypt', 'decrypt', 'encrypt-all', 'decrypt-all' commands",
                "to encrypt and decrypt secrets.",
                "",
                "The generated key should be treated as a secret itself."
        }
)
final class ConfigFileGenerateKeyAdminCliCommand extends BaseConfigFileAdminCliCommand {
    // Required, so the key is written to STDOUT only when the user passes - explicitly.
    @CommandLine.Option(
            names = {"-o", "--output"},
            paramLabel = "<output-file>",
            order = 3,
            required = true,
            description = {
                    "The file to write the generated key to (use - to write to STDOUT)",
                    "As the key can decrypt secrets, take care when writing to STDOUT."
            }
    )
    String outputFile;

    @Override
    protected void execute() {
        String generatedKey = EncryptionKey.generate().asString();
        io.writeFile(outputFile, generatedKey);
    }
}
