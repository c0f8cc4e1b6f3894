/*
 * Handles Terms of Service acceptance for build scan publishing, supplying the property names,
 * required value, messages and help pointers that AbstractTermsHandler uses. promptIfNeeded asks
 * on the command line only when no agreement value is set and the terms URL is unset or is the
 * default one, then stores both the URL and a "yes" or "no" answer. A null answer from the input
 * handler leaves the settings untouched.
 */
package com.torronix.scan.plugin.internal.session.userconfig;

import com.torronix.scan.plugin.internal.StringUtil;
import com.torronix.scan.plugin.internal.config.terms.AbstractTermsHandler;
import com.torronix.scan.plugin.internal.config.terms.TermsSettings;
import com.torronix.scan.plugin.internal.logging.LoggingController;
import com.torronix.scan.plugin.internal.logging.UserInputHandler;

import java.util.List;

/**
 * Configuration state lives in the TermsSettings held by the base class; this subclass adds the
 * logger and the console input handler used for prompting.
 */
public final class TermsOfServiceHandler extends AbstractTermsHandler {

    /**
     * The exact agreement value the base handler requires; promptIfNeeded writes this same string
     * when the user accepts.
     */
    public static final String YES = "yes";

    /**
     * Property names inserted into validation messages so the user sees which buildScan setting is
     * wrong.
     */
    private static final String TERMS_AGREE_PROPERTY = "termsOfServiceAgree";
    private static final String TERMS_URL_PROPERTY = "termsOfServiceUrl";

    private final LoggingController logger;
    private final UserInputHandler userInputHandler;

    public TermsOfServiceHandler(TermsSettings settings, LoggingController logger, UserInputHandler userInputHandler) {
        super(settings);
        this.logger = logger;
        this.userInputHandler = userInputHandler;
    }

    /**
     * Reports false to the base handler.
     */
    @Override
    protected boolean isStrict() {
        return false;
    }

    @Override
    protected String getRequiredAgreeValue() {
        return YES;
    }

    @Override
    protected String getAgreePropertyName() {
        return TERMS_AGREE_PROPERTY;
    }

    @Override
    protected String getUrlPropertyName() {
        return TERMS_URL_PROPERTY;
    }

    @Override
    protected String getTermsHelpUrl() {
        return "https://torronix.com/help/plugin-terms-of-service";
    }

    @Override
    protected String getConfigurationHelpUrl() {
        return "https://torronix.com/help/plugin-enterprise-config";
    }

    @Override
    protected String getNotAcceptedMessage() {
        return "You must answer 'yes' to publish a build scan when prompted on the command line or accept the Gradle Terms of Service in a buildScan configuration block.";
    }

    @Override
    public void promptIfNeeded() {
        // An agreement value already present, whether "yes", "no" or anything else, suppresses the
        // prompt.
        if (StringUtil.isNullOrEmpty(getAgree())) {
            // A custom terms URL also suppresses the prompt; only an unset URL or the default
            // terms URL lets it ask.
            if (StringUtil.isNullOrEmpty(getUrl()) || "https://torronix.com/terms-of-service".equals(getUrl())) {
                Boolean accepted = userInputHandler.askYesNoQuestion("Publishing a build scan to scans.torronix.com requires accepting the Gradle Terms of Service defined at https://torronix.com/terms-of-service. Do you accept these terms?");
                // Null leaves agree and URL unset and does not mark the question answered.
                if (accepted != null) {
                    // Any definite answer is marked and pins the URL to the default terms, even
                    // when the answer is no.
                    markAnswered();
                    setUrl("https://torronix.com/terms-of-service");
                    if (accepted) {
                        setAgree("yes");
                        logger.log("Gradle Terms of Service accepted.");
                    } else {
                        setAgree("no");
                        logger.log("Gradle Terms of Service not accepted.");
                    }
                }
            }
        }
    }

    /**
     * Example: propertyName "termsOfServiceAgree", target "yes" and actual "y" give two lines: the
     * value must be exactly the string 'yes' (without quotes), and the value given was 'y'.
     */
    @Override
    protected List<String> invalidValueMessage(String propertyName, String target, String actual) {
        return messageLines(
            "The buildScan extension '" + propertyName + "' value must be exactly the string '" + target + "' (without quotes).",
            "The value given was '" + actual + "'."
        );
    }

}
