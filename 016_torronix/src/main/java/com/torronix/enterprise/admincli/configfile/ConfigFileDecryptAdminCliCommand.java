/*
 * Decrypts one secret value produced by the encrypt subcommand and writes the plaintext to a file
 * or STDOUT. The key and the secret come from readKeyAndSecret in the shared base. The secret is
 * checked with EncryptedSecret.validate, parsed, and confirmed to be in encrypted form, and only
 * then is it passed with the key to the cipher from createCipher. Each rejection throws
 * ExitException with its own message.
 */
package com.torronix.enterprise.admincli.configfile;

import com.torronix.enterprise.cli.ExitException;
import com.torronix.enterprise.config.model.model.EncryptedSecret;

import java.util.Optional;

import picocli.CommandLine;

@CommandLine.Command(
        name = "decrypt",
        description = {
                "Decrypt an encrypted value from a config file",
                "",
                "The encrypted secret must have been created by the 'encrypt' command.",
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
                "        printf \"%%s\\n%%s\" \"$KEY\" \"$SECRET\" | ${COMMAND-FULL-NAME} -k - -s - -o decrypted.txt",
                "    Reading key from file and secret from environment variable",
                "        echo \"$SECRET\" | ${COMMAND-FULL-NAME} -k /path/to/key/file -s - -o decrypted.txt",
                "",
                "Be mindful that such practices are less secure than using files as it could result",
                "in the key and secret values being recorded in shell or terminal history."
        }
)
final class ConfigFileDecryptAdminCliCommand extends BaseConfigFileValueEncryptionAdminCliCommand {
    // Required, unlike the output option of encrypt, so plaintext reaches STDOUT only when - is
    // passed explicitly.
    @CommandLine.Option(
            names = {"-o", "--output"},
            paramLabel = "<output-file>",
            order = 3,
            required = true,
            description = {
                    "The file to write the decrypted secret to (use - to write to STDOUT)",
                    "As the output contains decrypted secrets, take care when writing to STDOUT."
            }
    )
    String outputFile;

    @Override
    protected void execute() throws Exception {
        var keyAndSecret = readKeyAndSecret();
        var key = keyAndSecret.key();
        String encryptedSecret = keyAndSecret.secret();

        // Two checks share the same message: validate rejects text that is not in the
        // encrypted-secret format, and isEncrypted rejects a well-formed value whose parsed form
        // is not marked as encrypted.
        if (!EncryptedSecret.validate(encryptedSecret)) {
            throw ExitException.create("The secret is not an encrypted secret.");
        }
        var encryptedSecretInfo = EncryptedSecret.fromString(encryptedSecret);
        if (!encryptedSecretInfo.isEncrypted()) {
            throw ExitException.create("The secret is not an encrypted secret.");
        }

        // An empty Optional means decryption with this key did not succeed, which is reported to
        // the user as a key mismatch; because the Optional carries no type argument, its value is
        // cast to String when it is written.
        Optional decryptedSecret = createCipher().decryptValue(key, encryptedSecretInfo.aes256());
        if (decryptedSecret.isEmpty()) {
            throw ExitException.create("The secret was not encrypted with the given key.");
        }

        io.writeFile(outputFile, (String) decryptedSecret.get());
    }

    // Answers the base class's isEncrypting hook with false, marking this command as the
    // decrypting side of the shared key and secret handling.
    @Override
    protected boolean isEncrypting() {
        return false;
    }
}
