/*
 * Supplies the keys, expected answer, help links and messages that SettingsValidator needs for the
 * public scan service's terms. When no answer is stored, it asks the user on the command line.
 * Answers are written to the settings store under the agree and URL keys, and the outcome of each
 * prompt is logged.
 */
package com.torronix.scan.plugin.internal.session.config;

import com.torronix.scan.plugin.internal.PluginUtils;
import com.torronix.scan.plugin.internal.api.terms.Settings2;
import com.torronix.scan.plugin.internal.api.terms.SettingsValidator;
import com.torronix.scan.plugin.internal.console.LoggingController;
import com.torronix.scan.plugin.internal.console.UserInputHandler;

import java.util.List;

/**
 * {@link SettingsValidator} for the terms of service of the public build scan service.
 */
public final class TermsOfServiceAcceptor extends SettingsValidator {

    /**
     * The only value stored for acceptance; a refusal stores "no" instead.
     */
    public static final String YES_ANSWER = "yes";

    private static final String TERMS_AGREE_KEY = "termsOfServiceAgree";
    private static final String TERMS_URL_KEY = "termsOfServiceUrl";

    private final LoggingController logger;
    private final UserInputHandler userInputHandler;

    public TermsOfServiceAcceptor(Settings2 settingsStore, LoggingController logger, UserInputHandler userInputHandler) {
        super(settingsStore);
        this.logger = logger;
        this.userInputHandler = userInputHandler;
    }

    @Override
    protected boolean isTermsRequired() {
        return false;
    }

    @Override
    protected String getYesAnswer() {
        return YES_ANSWER;
    }

    @Override
    protected String getAgreeKey() {
        return TERMS_AGREE_KEY;
    }

    @Override
    protected String getTermsUrlKey() {
        return TERMS_URL_KEY;
    }

    @Override
    protected String getTermsUrl() {
        return "https://torronix.com/help/plugin-terms-of-service";
    }

    @Override
    protected String getConfigHelpUrl() {
        return "https://torronix.com/help/plugin-enterprise-config";
    }

    @Override
    protected String getTermsRequiredMessage() {
        return "You must answer 'yes' to publish a build scan when prompted on the command line or accept the Gradle Terms of Service in a buildScan configuration block.";
    }

    /**
     * Asks only if no agree value is stored and the stored URL is empty or equals the public terms
     * URL; any other stored URL suppresses the prompt. Example: an empty agree value with an empty
     * URL prompts, while a stored agree value of "no" does not.
     */
    @Override
    public void promptForTerms() {
        if (PluginUtils.isNullOrEmpty(getAgreeValue()) && (PluginUtils.isNullOrEmpty(getTermsUrlValue()) || "https://torronix.com/terms-of-service".equals(getTermsUrlValue()))) {
            final Boolean accepted = userInputHandler.askYesNoQuestion(
                "Publishing a build scan to scans.torronix.com requires accepting the Gradle Terms of Service defined at https://torronix.com/terms-of-service. Do you accept these terms?");
            // A null answer changes nothing, so a later call asks again. Otherwise the question is
            // marked answered, and the URL is recorded before the agree value.
            if (accepted != null) {
                markAnswered();
                setTermsUrlValue("https://torronix.com/terms-of-service");

                if (accepted) {
                    setAgreeValue(YES_ANSWER);
                    logger.log("Gradle Terms of Service accepted.");
                } else {
                    setAgreeValue("no");
                    logger.log("Gradle Terms of Service not accepted.");
                }
            }
        }
    }

    /**
     * Produces two lines: the exact value required for the named setting, then the value actually
     * given.
     */
    @Override
    protected List<String> buildValidationErrors(String settingDesc, String settingValue, String givenValue) {
        return lines(
            "The buildScan extension '" + settingDesc + "' value must be exactly the string '" + settingValue + "' (without quotes).",
            "The value given was '" + givenValue + "'."
        );
    }
}
