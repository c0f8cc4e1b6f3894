/*
 * Encrypts one secret value with a key and writes the encoded encrypted form, ready to store in a
 * config file, to a file or STDOUT. The key and the secret come from readKeyAndSecret in the
 * shared base, and the cipher from createCipher encrypts the secret. EncryptedSecret.encrypted
 * then wraps the result so that asString yields the stored text.
 */
package com.torronix.enterprise.admincli.configfile;

import com.torronix.enterprise.config.model.model.EncryptedSecret;

import java.io.IOException;

import picocli.CommandLine;

@CommandLine.Command(
        name = "encrypt",
        description = {
                "Encrypt a secret value for storing in a config file",
                "",
                "Encrypted values are used for secrets that must be presented by Develocity, such as the mail server password.",
                "For secrets that are presented to Develocity, such as the system user password, see 'hash'."
        },
        footer = {
                "",
                "When reading both the key and the secret from STDIN, the key is read first terminated by EOL,",
                "then the secret terminated by EOL or EOF.",
                "",
                "Supplying the key and/or secret inline is not supported to avoid unintentionally leaking the values",
                "in the shell history or the process table. You can however simulate this by using STDIN.",
                "",
                "@|bold Examples:|@",
                "    Reading key and secret from environment variables",
                "        printf \"%%s\\n%%s\" \"$KEY\" \"$SECRET\" | ${COMMAND-FULL-NAME} -k - -s -",
                "    Reading key from file and inline secret",
                "        echo \"my-password\" | ${COMMAND-FULL-NAME} -k /path/to/key/file -s -",
                "",
                "Be mindful that such practices are less secure than using files as it could result",
                "in the key and secret values being recorded in shell or terminal history."
        }
)
final class ConfigFileEncryptAdminCliCommand extends BaseConfigFileValueEncryptionAdminCliCommand {
    // Defaults to -, so without -o the encrypted value is written to STDOUT; unlike the output of
    // decrypt, this output holds no plaintext.
    @CommandLine.Option(
            names = {"-o", "--output"},
            paramLabel = "<output-file>",
            order = 3,
            description = {
                    "The file to write the encrypted secret to (use - to write to STDOUT)",
                    "If omitted, the encrypted secret will be written to STDOUT."
            },
            defaultValue = "-"
    )
    String outputFile;

    @Override
    protected void execute() throws IOException {
        var keyAndSecret = readKeyAndSecret();
        // The result of encryptValue is wrapped by EncryptedSecret.encrypted and rendered with
        // asString, the text form that decrypt later parses with EncryptedSecret.fromString.
        String encryptedSecret = EncryptedSecret.encrypted(createCipher().encryptValue(keyAndSecret.key(), keyAndSecret.secret())).asString();
        io.writeFile(outputFile, encryptedSecret);
    }

    // Answers the base class's isEncrypting hook with true, marking this command as the encrypting
    // side.
    @Override
    protected boolean isEncrypting() {
        return true;
    }
}
