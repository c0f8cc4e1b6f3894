/*
 * Checks whether a terms-of-service agreement, made of an agree value and a URL, has been given,
 * and builds the error lines to show when it has not. Subclasses supply the accepted value,
 * property names, help links and message wording. validate() runs a fixed order of checks and
 * returns the first failure as a ValidationResult. fromCommandLine is set by subclasses when the
 * answer came from a prompt; it is copied into each invalid result and chooses the message used
 * for a wrong agree value.
 */
package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.plugin.internal.StringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class AbstractTermsAgreement {

    /**
     * This is the only agreement URL that validate() accepts. It is compared with equals, so any
     * difference in spelling or case fails the check.
     */
    public static final String TERMS_URL = "https://torronix.com/terms-of-service";

    protected String agreementUrl;
    protected String agreeValue;
    protected boolean fromCommandLine;

    protected abstract boolean shouldHideValue();

    protected abstract String acceptValue();

    protected abstract String agreePropertyName();

    protected abstract String urlPropertyName();

    protected abstract String termsHelpUrl();

    protected abstract String configHelpUrl();

    protected abstract String unagreedMessage();

    public abstract void promptForAgreement();

    protected abstract List<String> invalidValueMessages(String property, String expectedValue, String actualValue);

    public void setAgreementUrl(String url) {
        this.agreementUrl = url;
    }

    public String getAgreementUrl() {
        return agreementUrl;
    }

    public void setAgreeValue(String value) {
        this.agreeValue = value;
    }

    public String getAgreeValue() {
        return agreeValue;
    }

    /**
     * Missing values are reported before wrong ones, in this order: both empty, agree value empty,
     * URL empty, agree value not equal to acceptValue(), URL not equal to TERMS_URL. Only the
     * first check that fails is reported. For example, an agree value of "no" with an empty URL
     * gives the "URL not set" message, not the wrong-value message.
     */
    public ValidationResult validate() {
        if (StringUtils.isNullOrEmpty(agreeValue) && StringUtils.isNullOrEmpty(agreementUrl)) {
            return ValidationResult.invalid(fromCommandLine, errorMessageLines("The Gradle Terms of Service have not been agreed to."));
        } else if (StringUtils.isNullOrEmpty(agreeValue)) {
            return ValidationResult.invalid(fromCommandLine, errorMessageLines("The Gradle Terms of Service agreement is incomplete as the '" + agreePropertyName() + "' value has not been set to '" + acceptValue() + "'."));
        } else if (StringUtils.isNullOrEmpty(agreementUrl)) {
            return ValidationResult.invalid(fromCommandLine, errorMessageLines("The Gradle Terms of Service agreement is incomplete as the '" + urlPropertyName() + "' value has not been set to '" + TERMS_URL + "'."));
        } else if (!acceptValue().equals(agreeValue)) {
            // If the answer came from a prompt, the user declined, so the plain unagreed message
            // is used. If it came from configuration, the property-specific message is used, and
            // the given value is passed as null when shouldHideValue() is true.
            return fromCommandLine
               ? ValidationResult.invalid(true, errorMessageLines(unagreedMessage()))
               : ValidationResult.invalid(false, invalidValueMessages(agreePropertyName(), acceptValue(), shouldHideValue() ? null : agreeValue));
        } else if (!TERMS_URL.equals(agreementUrl)) {
            return ValidationResult.invalid(fromCommandLine, invalidValueMessages(urlPropertyName(), TERMS_URL, agreementUrl));
        }

        return ValidationResult.valid();
    }

    /**
     * Appends a fixed five-line footer after the caller's lines: a blank line, the terms help
     * link, a blank line, the server hint and the config help link. Two input lines give a
     * seven-element list. Arrays.asList returns a fixed-size list, so callers cannot add lines to
     * it.
     */
    protected List<String> errorMessageLines(String... line1AndOthers) {
        String[] lines = new String[line1AndOthers.length + 5];
        System.arraycopy(line1AndOthers, 0, lines, 0, line1AndOthers.length);
        int offset = line1AndOthers.length;
        lines[offset++] = "";
        lines[offset++] = "For more information, please see " + termsHelpUrl() + ".";
        lines[offset++] = "";
        lines[offset++] = "Alternatively, if you are using Gradle Enterprise, specify the server location.";
        lines[offset]   = "For more information, please see " + configHelpUrl() + ".";
        return Arrays.asList(lines);
    }

    /**
     * An immutable outcome of validate(). valid() always has an empty message list, and invalid()
     * always carries a non-null fromCommandLine flag.
     */
    public static class ValidationResult {

        public final boolean valid;
        public final Boolean fromCommandLine; // null means not applicable
        public final List<String> errorMessages;

        private ValidationResult(boolean valid, Boolean fromCommandLine, List<String> errorMessages) {
            this.valid = valid;
            this.fromCommandLine = fromCommandLine;
            this.errorMessages = errorMessages;
        }

        public static ValidationResult valid() {
            return new ValidationResult(true, null, Collections.emptyList());
        }

        public static ValidationResult invalid(boolean fromCommandLine, List<String> errorMessages) {
            return new ValidationResult(false, fromCommandLine, errorMessages);
        }

    }

}
