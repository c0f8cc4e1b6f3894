package com.torronix.develocity.agent.gradle.internal.scan;

import com.torronix.scan.plugin.internal.api.TermsOfServiceAgreement;

import java.util.Arrays;
import java.util.List;

import org.gradle.api.internal.tasks.userinput.UserInputHandler;

/**
 * The terms of use that publishing to the public server requires: agreed in the buildScan block,
 * or answered at the prompt when the build is interactive.
 */
public final class TermsOfUseAgreement extends TermsOfServiceAgreement {

    static final String YES = "yes";

    private final UserInputHandler userInputHandler;

    /**
     * userInputHandler is null when the build cannot ask (no console), and then only the
     * buildScan block's values count.
     */
    public TermsOfUseAgreement(String url, String agree, UserInputHandler userInputHandler) {
        this.userInputHandler = userInputHandler;
        setAgreedUrl(url);
        setAgreeValue(agree);
    }

    @Override
    public void promptForAgreement() {
        if (userInputHandler == null || YES.equals(agreeValue)) {
            return;
        }
        Boolean answer = userInputHandler.askUser(interaction -> interaction.askYesNoQuestion(
            "Publishing a build scan to the public server requires accepting the Terms of Use defined at "
                + TERMS_OF_SERVICE_URL + ". Do you accept these terms?")).getOrNull();
        fromCli = true;
        if (Boolean.TRUE.equals(answer)) {
            setAgreedUrl(TERMS_OF_SERVICE_URL);
            setAgreeValue(YES);
        }
    }

    @Override
    protected boolean shouldHideActualValue() {
        return false;
    }

    @Override
    protected String requiredAgreeValue() {
        return YES;
    }

    @Override
    protected String agreePropertyName() {
        return "termsOfUseAgree";
    }

    @Override
    protected String urlPropertyName() {
        return "termsOfUseUrl";
    }

    @Override
    protected String termsOfServiceHelpUrl() {
        return "https://torronix.com/help/gradle-plugin-terms-of-use";
    }

    @Override
    protected String enterpriseConfigHelpUrl() {
        return "https://torronix.com/help/gradle-plugin-server";
    }

    @Override
    protected String agreementRequiredMessage() {
        return "The build scan was not published because the Terms of Use were not agreed to.";
    }

    @Override
    protected List<String> invalidValueMessages(String property, String expectedValue, String actualValue) {
        return Arrays.asList("The buildScan." + property + " value must be '" + expectedValue + "' (was '" + actualValue + "').");
    }
}
