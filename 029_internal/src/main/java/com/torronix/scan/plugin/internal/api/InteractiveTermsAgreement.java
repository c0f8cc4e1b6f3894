/*
 * A terms agreement that can ask the user on the command line. It accepts "yes", shows the given
 * value in invalid-value messages, and supplies its own help links and property names.
 * promptForAgreement() must run before validate() to have any effect, because it fills agreeValue
 * and agreementUrl and sets fromCommandLine.
 */
package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.plugin.internal.ServiceLocator;
import com.torronix.scan.plugin.internal.StringUtils;
import com.torronix.scan.plugin.internal.logging.BuildScanLogger;

import java.util.List;

import org.gradle.api.internal.tasks.userinput.BuildScanUserInputHandler;
import org.gradle.api.invocation.Gradle;

public final class InteractiveTermsAgreement extends AbstractTermsAgreement {

    static final String YES_VALUE = "yes";
    private static final String AGREE_PROPERTY = "termsOfServiceAgree";
    private static final String URL_PROPERTY = "termsOfServiceUrl";

    private final BuildScanLogger logger;
    private final BuildScanUserInputHandler inputHandler;

    public InteractiveTermsAgreement(BuildScanLogger logger, BuildScanUserInputHandler inputHandler) {
        this.logger = logger;
        this.inputHandler = inputHandler;
    }

    @Override
    protected boolean shouldHideValue() {
        // Values are never hidden, so a wrong agree value appears in the error text.
        return false;
    }

    @Override
    protected String acceptValue() {
        return YES_VALUE;
    }

    @Override
    protected String agreePropertyName() {
        return AGREE_PROPERTY;
    }

    @Override
    protected String urlPropertyName() {
        return URL_PROPERTY;
    }

    @Override
    protected String termsHelpUrl() {
        return "https://torronix.com/help/plugin-terms-of-service";
    }

    @Override
    protected String configHelpUrl() {
        return "https://torronix.com/help/plugin-enterprise-config";
    }

    @Override
    protected String unagreedMessage() {
        return "You must answer 'yes' to publish a build scan when prompted on the command line or accept the Gradle Terms of Service in a buildScan configuration block.";
    }

    @Override
    public void promptForAgreement() {
        // Asks only when no agree value is set and the URL is either unset or already the expected
        // one. A different configured URL skips the prompt, so validate() reports that URL.
        if (StringUtils.isNullOrEmpty(agreeValue) && (StringUtils.isNullOrEmpty(agreementUrl) || TERMS_URL.equals(agreementUrl))) {
            String question = "Publishing a build scan to scans.torronix.com requires accepting the Gradle Terms of Service defined at " + TERMS_URL + ". Do you accept these terms?";
            Boolean answer = inputHandler.askYesNoQuestion(question);
            // A null answer leaves all fields untouched. validate() then reports the missing
            // values with fromCommandLine still false.
            if (answer != null) {
                this.fromCommandLine = true;
                agreementUrl = TERMS_URL;
                // The Boolean is unboxed here. A null answer never reaches this line because of
                // the check above.
                if (answer == true) {
                    agreeValue = YES_VALUE;
                    logger.log("Gradle Terms of Service accepted.");
                } else {
                    // "no" fails the accept-value check in validate(), and fromCommandLine being
                    // true selects unagreedMessage() instead of the property message.
                    agreeValue = "no";
                    logger.log("Gradle Terms of Service not accepted.");
                }
            }
        }
    }

    @Override
    protected List<String> invalidValueMessages(String property, String expectedValue, String actualValue) {
        String line1 = "The buildScan extension '" + property + "' value must be exactly the string '" + expectedValue + "' (without quotes).";
        String line2 = "The value given was '" + actualValue + "'.";
        return errorMessageLines(line1, line2);
    }

    /**
     * Looks up the user-input handler among the Gradle build's services.
     */
    public static InteractiveTermsAgreement forGradle(Gradle gradle, BuildScanLogger logger) {
        return create(logger, ServiceLocator.getService(gradle, BuildScanUserInputHandler.class));
    }

    public static InteractiveTermsAgreement create(BuildScanLogger logger, BuildScanUserInputHandler inputHandler) {
        return new InteractiveTermsAgreement(logger, inputHandler);
    }

}
