/*
 * Encrypts every secret of a plaintext config and writes the resulting config as YAML.
 * readKeyAndConfig supplies the parsed config and the key, and one cipher instance from
 * createCipher first checks the config and then encrypts it. toYaml renders the encrypted model,
 * which is written to the file or to STDOUT. A config that already holds encrypted secrets is
 * rejected before any encryption takes place.
 */
package com.torronix.enterprise.admincli.configfile;

import com.torronix.enterprise.cli.ExitException;
import com.torronix.enterprise.config.model.encryption.ConfigEncryption;
import com.torronix.enterprise.config.model.encryption.EncryptionKey;
import com.torronix.enterprise.config.model.model.EnterpriseConfig;

import picocli.CommandLine;

@CommandLine.Command(
        name = "encrypt-all",
        description = {
                "Encrypt all secrets of a config file",
                "",
                "If the file is valid and contains no already encrypted secrets the exit code will be 0,",
                "with the config with all secrets encrypted written to <output-file>.",
                "",
                "If the file is invalid or has already encrypted secrets the exit code will be 1,",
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
                "            -k - -c - -o encrypted-config.yaml",
                "    Reading key from file and config from environment variable",
                "        echo \"$CONFIG\" | ${COMMAND-FULL-NAME} \\",
                "            -k /path/to/key/file -c - -o encrypted-config.yaml",
                "",
                "Be mindful that such practices are less secure than using files as it could result",
                "in the key and config being recorded in shell or terminal history."
        }
)
final class ConfigFileEncryptAllAdminCliCommand extends BaseConfigFileAllEncryptionAdminCliCommand {
    // Defaults to -, so the encrypted config goes to STDOUT when -o is omitted.
    @CommandLine.Option(
            names = {"-o", "--output"}, paramLabel = "<output-file>",
            description = {
                    "The file to write the encrypted config to (use - to write to STDOUT)",
                    "If omitted, the config will be written to STDOUT."
            },
            order = 3,
            defaultValue = "-"
    )
    String outputFile;

    @Override
    protected void execute() throws Exception {
        KeyAndConfig keyAndConfig = readKeyAndConfig();
        EnterpriseConfig enterpriseConfig = keyAndConfig.config();
        EncryptionKey encryptionKey = keyAndConfig.key();

        // The same instance is used for both the check and the encryption, so both see the same IV
        // setting read from the context property.
        ConfigEncryption configEncryption = createCipher();
        // Rejecting here means already encrypted secrets are never passed to encrypt; the user is
        // told to decrypt them first, and the description states that this case ends with exit
        // code 1.
        if (!configEncryption.isPlaintext(enterpriseConfig)) {
            throw ExitException.create("The config file has encrypted secrets. Please decrypt them first.");
        }

        EnterpriseConfig encryptedConfig = configEncryption.encrypt(enterpriseConfig, encryptionKey);
        String encryptedConfigText = toYaml(encryptedConfig);
        io.writeOutput(outputFile, encryptedConfigText);
    }
}
