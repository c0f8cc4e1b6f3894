/*
 * Supplies the command-line version of the terms-of-service rules. The required agree value is
 * "yes", the actual value is echoed in error messages, and promptForAgreement can fill agreedUrl
 * and agreeValue from a yes/no question asked through BuildScanUserInputHandler. Instances come
 * from the create factories. validate in the base class judges whatever the prompt left or the
 * setters stored.
 */
package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.plugin.internal.g_2;
import com.torronix.scan.plugin.internal.h.b;
import com.torronix.scan.plugin.internal.n_2;

import java.util.List;

import org.gradle.api.internal.tasks.userinput.BuildScanUserInputHandler;
import org.gradle.api.invocation.Gradle;

/**
 * This class is not thread safe.
 */
public final class InteractiveTermsOfServiceAgreement extends TermsOfServiceAgreement {

    static final String YES_ANSWER = "yes";

    private static final String TERMS_AGREE_PROPERTY = "termsOfServiceAgree";
    private static final String TERMS_URL_PROPERTY = "termsOfServiceUrl";

    private final b logger;
    private final BuildScanUserInputHandler userInputHandler;

    InteractiveTermsOfServiceAgreement(b logger, BuildScanUserInputHandler userInputHandler) {
        this.logger = logger;
        this.userInputHandler = userInputHandler;
    }

    @Override
    protected boolean shouldHideActualValue() {
        // False, so invalidValueMessages receives the value that was supplied and shows it in the
        // error.
        return false;
    }

    @Override
    protected String requiredAgreeValue() {
        return YES_ANSWER;
    }

    @Override
    protected String agreePropertyName() {
        return TERMS_AGREE_PROPERTY;
    }

    @Override
    protected String urlPropertyName() {
        return TERMS_URL_PROPERTY;
    }

    @Override
    protected String termsOfServiceHelpUrl() {
        return "https://torronix.com/scans/help/plugin-terms-of-service";
    }

    @Override
    protected String enterpriseConfigHelpUrl() {
        return "https://torronix.com/scans/help/plugin-enterprise-config";
    }

    @Override
    protected String agreementRequiredMessage() {
        return "You must answer 'yes' to publish a build scan when prompted on the command line or accept the Gradle Terms of Service in a buildScan configuration block.";
    }

    @Override
    public void promptForAgreement() {
        // Asks only when n_2.a holds for agreeValue and the URL either satisfies n_2.a or already
        // equals TERMS_OF_SERVICE_URL; any other URL skips the prompt entirely.
        if (n_2.a(agreeValue) &&
            (n_2.a(agreedUrl) || TERMS_OF_SERVICE_URL.equals(agreedUrl))) {

            Boolean accepted = userInputHandler.askYesNoQuestion(
                "Publishing a build scan to scans.torronix.com requires accepting the Gradle Terms of Service defined at " + TERMS_OF_SERVICE_URL + ". " +
                "Do you accept these terms?");
            // A null answer leaves every field unchanged, so validate sees the same values it
            // would have seen without the prompt.
            if (accepted != null) {
                // The user answered the question.
                fromCli = true;
                // agreedUrl is set for either answer. A declined prompt therefore ends in
                // validate's agree-value branch, where fromCli selects agreementRequiredMessage.
                agreedUrl = TERMS_OF_SERVICE_URL;
                if (accepted) {
                    agreeValue = YES_ANSWER;
                    logger.a("Gradle Terms of Service accepted.");
                } else {
                    // Any value other than YES_ANSWER fails the agree-value comparison in
                    // validate.
                    agreeValue = "no";
                    logger.a("Gradle Terms of Service not accepted.");
                }
            }
        }
    }

    @Override
    protected List<String> invalidValueMessages(String property, String expectedValue, String actualValue) {
        // Example: property termsOfServiceAgree, expected yes, actual y gives two lines naming
        // those values, followed by the five help lines that buildMessages appends.
        return buildMessages("The buildScan extension '" + property + "' value must be exactly the string '" + expectedValue + "' (without quotes).",
                             "The value given was '" + actualValue + "'.");
    }

    public static InteractiveTermsOfServiceAgreement create(Gradle gradle, b logger) {
        return create(logger, g_2.b(gradle, BuildScanUserInputHandler.class));
    }

    public static InteractiveTermsOfServiceAgreement create(b logger, BuildScanUserInputHandler userInputHandler) {
        return new InteractiveTermsOfServiceAgreement(logger, userInputHandler);
    }

}
