/*
 * Decides whether a build scan may be published by checking the configuration. It reports the
 * first problem it finds to the console and answers false.
 */
package com.torronix.scan.plugin;

import com.torronix.scan.plugin.internal.api.LicenseAgreement;
import com.torronix.scan.plugin.internal.api.ServerSettings;
import com.torronix.scan.plugin.internal.logging.LogOutput;
import com.torronix.scan.plugin.internal.logging.MessageType;
import com.torronix.scan.plugin.internal.publish.PublishGate;

final class ConfigurationGate implements PublishGate {

    private LicenseAgreement configChecker;
    private ServerSettings publishSettings;
    private LogOutput outputLogger;

    ConfigurationGate(LicenseAgreement configChecker, ServerSettings publishSettings, LogOutput outputLogger) {
        this.configChecker = configChecker;
        this.publishSettings = publishSettings;
        this.outputLogger = outputLogger;
    }

    @Override
    public boolean isEnabled() {
        String cfgErrorMsg = null;

        // A server validation error is checked first and, if present, is the only one reported.
        cfgErrorMsg = publishSettings.serverValidationError();
        if (cfgErrorMsg == null) {
            // The license is checked only when no server is configured. Its prompt runs before its
            // error is read, so the answer given at the prompt decides the outcome.
            if (publishSettings.isServerAbsent()) {
                configChecker.promptForLicense();
                cfgErrorMsg = configChecker.licenseError();
            }
        }

        if (cfgErrorMsg == null) {
            return true;
        } else {
            // The blank lines set the failure message apart from other console output. The
            // specific reason is printed last.
            outputLogger.log("");
            outputLogger.logStyled(MessageType.Failure, "The build scan was not published due to a configuration problem.");
            outputLogger.log("");
            outputLogger.log(cfgErrorMsg);
            return false;
        }
    }

}
