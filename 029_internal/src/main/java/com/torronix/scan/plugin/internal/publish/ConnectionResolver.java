/*
 * Turns server settings into a connection spec, or returns null after logging why publishing
 * cannot go ahead. Settings validation errors take precedence over everything else. Only valid
 * settings that require a terms agreement lead to the prompt and the terms check; valid settings
 * without that requirement convert straight to a spec.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.plugin.internal.api.AbstractTermsAgreement;
import com.torronix.scan.plugin.internal.api.ServerSettings;
import com.torronix.scan.plugin.internal.logging.BuildScanLogger;
import com.torronix.scan.client.http.ConnectionSpec;

import java.util.List;

import javax.annotation.Nullable;

public final class ConnectionResolver {

    @Nullable
    public static ConnectionSpec resolveConnectionSpec(BuildScanLogger logger,
                                                       ServerSettings buildScanServer,
                                                       AbstractTermsAgreement termsOfServiceValidator) {
        List<String> errorMsg = buildScanServer.getValidationErrors();
        if (errorMsg.isEmpty()) {
            if (buildScanServer.requiresTermsOfServiceAgreement()) {
                // The prompt is issued first and validate is called after it, so the result
                // reflects whatever the prompt step left behind.
                termsOfServiceValidator.promptForAgreement();
                AbstractTermsAgreement.ValidationResult validationResult = termsOfServiceValidator.validate();
                if (validationResult.valid) {
                    return buildScanServer.toConnectionSpec();
                }
                ConnectionResolver.reportValidationErrors(validationResult, logger);
                return null;
            }
            return buildScanServer.toConnectionSpec();
        } else {
            // Settings errors are marked as not from the command line, so the general
            // configuration-problem headline is printed above them.
            reportValidationErrors(AbstractTermsAgreement.ValidationResult.invalid(false, errorMsg), logger);
            return null;
        }
    }

    private static void reportValidationErrors(AbstractTermsAgreement.ValidationResult validationResult, BuildScanLogger logger) {
        logger.log("");
        // Results flagged as coming from the command line skip the headline and print only their
        // own messages, still framed by blank lines.
        if (!validationResult.fromCommandLine) {
            logger.log(BuildScanLogger.Style.Failure, "The build scan was not published due to a configuration problem.");
            logger.log("");
        }
        validationResult.errorMessages.forEach(logger::log);
        logger.log("");
    }

}
