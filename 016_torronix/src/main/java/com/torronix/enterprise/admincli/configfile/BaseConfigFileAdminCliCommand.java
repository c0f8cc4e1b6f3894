/*
 * Collects the helpers that every config-file subcommand shares: parsing config text or a Jackson
 * ObjectNode into models, detecting a schema version, upgrading to a target version, rendering
 * back to YAML or JSON, and building the cipher. Every helper goes through the single
 * ConfigModelFactory instance returned by getModelFactory. The instance helpers catch
 * ConfigValidationException and pass it to reportConfigErrors, which prints each error and always
 * throws ExitException, so a caller either receives a usable value or the command ends there.
 */
package com.torronix.enterprise.admincli.configfile;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torronix.enterprise.cli.BaseEnterpriseCliCommand;
import com.torronix.enterprise.cli.ExitException;
import com.torronix.enterprise.config.model.encryption.ConfigEncryption;
import com.torronix.enterprise.config.model.encryption.DefaultConfigEncryption;
import com.torronix.enterprise.config.model.encryption.EncryptionKey;
import com.torronix.enterprise.config.model.serialization.ConfigModelFactory;
import com.torronix.enterprise.config.model.serialization.ConfigValidationException;
import com.torronix.enterprise.config.model.serialization.ParsedConfig;
import com.torronix.enterprise.config.model.model.ConfigModel;
import com.torronix.enterprise.config.model.model.EnterpriseConfig;

/**
 * Shared base for the config-file subcommands. Every parse, detect and upgrade helper turns a
 * ConfigValidationException into a printed error list and an ExitException, so callers get a value
 * or the command aborts.
 */
abstract class BaseConfigFileAdminCliCommand extends BaseEnterpriseCliCommand {

    /**
     * Read in createCipher through Boolean.parseBoolean, so only a case-insensitive "true" turns
     * the constant IV on, while an absent property gives null and therefore false.
     */
    static final String CONSTANT_IV_PROPERTY = "gradle-enterprise-admin.constant-iv";

    /**
     * Checks with isValid before calling fromString, so a key that fails the check ends the
     * command with a readable message and never reaches fromString.
     */
    static EncryptionKey parseKey(String key) {
        if (EncryptionKey.isValid(key)) {
            return EncryptionKey.fromString(key);
        } else {
            throw ExitException.create("The provided encryption key is invalid.");
        }
    }

    /**
     * Prints a header and then one " - " line per error, and always ends by throwing, so it never
     * returns normally.
     */
    private void reportConfigErrors(ConfigValidationException e) {
        Console.print("The config file content is invalid:");
        e.errors.forEach(s -> Console.print(String.format(" - %s", s)));
        throw ExitException.create();
    }

    EnterpriseConfig parseConfig(String config) {
        try {
            return getModelFactory().parse(config);
        } catch (ConfigValidationException e) {
            reportConfigErrors(e);
            // The compiler cannot see that reportConfigErrors always throws, so each catch block
            // in these helpers needs a return; the null or 0 is never delivered to a caller.
            return null;  // never reach here
        }
    }

    ParsedConfig parseRawConfig(String config) {
        try {
            return getModelFactory().parseRaw(config);
        } catch (ConfigValidationException e) {
            reportConfigErrors(e);
            return null;  // never reach here
        }
    }

    ParsedConfig parseRawConfigNode(ObjectNode objectNode) {
        try {
            return getModelFactory().parse(objectNode);
        } catch (ConfigValidationException e) {
            reportConfigErrors(e);
            return null;  // never reach here
        }
    }
    static String toYaml(EnterpriseConfig config) {
        return getModelFactory().toYaml(config);
    }

    static ObjectNode toJsonNode(EnterpriseConfig config) {
        return getModelFactory().toJson(config);
    }

    /**
     * Version detection accepts either raw YAML text or an already parsed node, and both overloads
     * share the same error reporting.
     */
    int detectVersion(String yaml) {
        try {
            return getModelFactory().detectVersion(yaml);
        } catch (ConfigValidationException e) {
            reportConfigErrors(e);
            return 0;  // never reach here
        }
    }

    int detectVersion(ObjectNode objectNode) {
        try {
            return getModelFactory().detectVersion(objectNode);
        } catch (ConfigValidationException e) {
            reportConfigErrors(e);
            return 0;  // never reach here
        }
    }

    ConfigModel upgradeConfig(String configString, int targetVersion) {
        try {
            return getModelFactory().upgrade(configString, targetVersion);
        } catch (ConfigValidationException e) {
            reportConfigErrors(e);
            return null; // never reach here
        }
    }

    ConfigModel upgradeConfig(ObjectNode objectNode, int targetVersion) {
        try {
            return getModelFactory().upgrade(objectNode, targetVersion);
        } catch (ConfigValidationException e) {
            reportConfigErrors(e);
            return null; // never reach here
        }
    }

    static String toYaml(ConfigModel config, int version) {
        return getModelFactory().toYaml(config, version);
    }
    static ObjectNode toJsonNode(ConfigModel config, int version) {
        return getModelFactory().toJson(config, version);
    }

    static ConfigModelFactory getModelFactory() {
        return ConfigModelFactory.instance();
    }

    ConfigEncryption createCipher() {
        // parseBoolean never throws, so a missing or unrecognised value selects the non-constant
        // mode without any message.
        boolean useConstantIV = Boolean.parseBoolean(context.properties.getProperty(CONSTANT_IV_PROPERTY));
        return new DefaultConfigEncryption(useConstantIV, getModelFactory());
    }

}
