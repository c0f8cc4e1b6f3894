/*
 * Decrypts every secret in a whole config and writes the result back as YAML. readKeyAndConfig
 * from the shared base supplies an already parsed EnterpriseConfig together with the key, and the
 * cipher decrypts all fields in one call. The returned DecryptionResult carries either the
 * decrypted config or a failure that lists the fields the key could not open. On failure that list
 * goes to the console and ExitException ends the command, so no output is written.
 */
package com.torronix.enterprise.admincli.configfile;

import com.torronix.enterprise.cli.ExitException;
import com.torronix.enterprise.config.model.encryption.ConfigEncryption;
import com.torronix.enterprise.config.model.encryption.EncryptionKey;
import com.torronix.enterprise.config.model.model.EnterpriseConfig;
import com.torronix.enterprise.java.result.DecryptionResult;

import picocli.CommandLine;

/**
 * The exit code rules stated here hold because every failure path below throws ExitException.
 */
@CommandLine.Command(
        name = "decrypt-all",
        description = {
                "Decrypt all secrets of a config file",
                "",
                "If the file is valid and contains no encrypted secrets encrypted with a different key the exit code will be 0,",
                "with the config with all secrets decrypted written to <output-file>.",
                "",
                "If the file in invalid or has secrets encrypted with a different key, the exit code will be 1",
                "with a description of the problems written to STDERR."
        },
        footer = {
                "",
                "When reading both the key and the config from STDIN, the key is read first terminated by EOL,",
                "then the config terminated by EOF.",
                "",
                "Supplying the key and config inline is not supported to avoid unintentionally leaking it",
                "in the shell history or the process table. You can however simulate this by using STDIN.",
                "",
                "@|bold Examples:|@",
                "    Reading key and config from environment variables",
                "        printf \"%%s\\n%%s\" \"$KEY\" \"$CONFIG\" | ${COMMAND-FULL-NAME} \\",
                "            -k - -c - -o decrypted-config.yaml",
                "    Reading key from file and config from environment variable",
                "        echo \"$CONFIG\" | ${COMMAND-FULL-NAME} \\",
                "            -k /path/to/key/file -c - -o decrypted-config.yaml",
                "",
                "Be mindful that such practices are less secure than using files as it could result",
                "in the key and config being recorded in shell or terminal history."
        }
)
final class ConfigFileDecryptAllAdminCliCommand extends BaseConfigFileAllEncryptionAdminCliCommand {
    // Required, as in decrypt, so decrypted secrets reach STDOUT only when - is given.
    @CommandLine.Option(
            names = {"-o", "--output"},
            paramLabel = "<output-file>",
            order = 3,
            required = true,
            description = {
                    "The file to write the encrypted config to (use - to write to STDOUT)",
                    "As the output contains decrypted secrets, take care when writing to STDOUT."
            }
    )
    String outputFile;

    @Override
    protected void execute() throws Exception {
        KeyAndConfig keyAndConfig = readKeyAndConfig();
        EnterpriseConfig enterpriseConfig = keyAndConfig.config();
        EncryptionKey encryptionKey = keyAndConfig.key();

        // Decryption is attempted for all fields before anything is written, so a single field
        // that the key cannot decrypt blocks the whole output.
        DecryptionResult decryptionResult = createCipher().decrypt(enterpriseConfig, encryptionKey);

        if (decryptionResult.failed()) {
            Console.print("The following fields could not be decrypted with the provided key:");
            ((ConfigEncryption.DecryptionFailure) decryptionResult.failure()).fieldDescriptions().forEach(s -> Console.print(String.format(" - %s", s)));
            throw ExitException.create();
        }

        // The config inside the result is cast back to EnterpriseConfig so that the toYaml
        // overload without a version applies.
        String decryptedConfig = toYaml((EnterpriseConfig) decryptionResult.config());
        io.writeOutput(outputFile, decryptedConfig);
    }
}
