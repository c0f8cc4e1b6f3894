/*
 * Holds the agreed URL and agree value and decides, in validate, whether they permit publishing.
 * Subclasses supply the required value, property names, help links and message wording. validate
 * tests the fields in a fixed order and returns the first failure as a ValidationResult, whose
 * messages buildMessages extends with a shared help footer. fromCli marks values that came from a
 * prompt and changes which message a wrong agree value gets.
 */
package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.plugin.internal.StringUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public abstract class TermsOfServiceAgreement {

    public static final String TERMS_OF_SERVICE_URL = "https://torronix.com/terms-of-service";

    protected String agreedUrl;
    protected String agreeValue;
    /**
     * Set by subclasses when the values come from an interactive answer, and copied into every
     * invalid result.
     */
    protected boolean fromCli;

    public abstract void promptForAgreement();
    protected abstract boolean shouldHideActualValue();
    protected abstract String requiredAgreeValue();
    protected abstract String agreePropertyName();
    protected abstract String urlPropertyName();
    protected abstract String termsOfServiceHelpUrl();
    protected abstract String enterpriseConfigHelpUrl();
    protected abstract String agreementRequiredMessage();
    protected abstract List<String> invalidValueMessages(String property, String expectedValue, String actualValue);

    protected void setAgreedUrl(String agreedUrl) {
        this.agreedUrl = agreedUrl;
    }

    public String getAgreedUrl() {
        return agreedUrl;
    }

    protected void setAgreeValue(String agreeValue) {
        this.agreeValue = agreeValue;
    }

    public String getAgreeValue() {
        return agreeValue;
    }

    public ValidationResult validate() {
        // The checks run in order and return on the first failure: nothing set, agree value
        // missing, URL missing, wrong agree value, wrong URL.
        if (StringUtils.isNullOrEmpty(agreeValue) && StringUtils.isNullOrEmpty(agreedUrl)) {
            return ValidationResult.invalid(fromCli, buildMessages("The Gradle Terms of Service have not been agreed to."));
        }

        if (StringUtils.isNullOrEmpty(agreeValue)) {
            return ValidationResult.invalid(fromCli, buildMessages("The Gradle Terms of Service agreement is incomplete as the '" + agreePropertyName() + "' value has not been set to '" + requiredAgreeValue() + "'."));
        }
        if (StringUtils.isNullOrEmpty(agreedUrl)) {
            return ValidationResult.invalid(fromCli, buildMessages("The Gradle Terms of Service agreement is incomplete as the '" + urlPropertyName() + "' value has not been set to '" + TERMS_OF_SERVICE_URL + "'."));
        }

        if (!requiredAgreeValue().equals(agreeValue)) {
            // fromCli means the values came from a prompt answer, so the fixed
            // agreementRequiredMessage is used. Otherwise the subclass builds a wrong-value
            // message, and it is given null instead of the value when shouldHideActualValue is
            // true.
            if (fromCli) {
                // terms of service not agreed to when prompted for agreement
                return ValidationResult.invalid(true, buildMessages(agreementRequiredMessage()));
            } else {
                return ValidationResult.invalid(false, invalidValueMessages(agreePropertyName(),
                                                                            requiredAgreeValue(),
                                                                            shouldHideActualValue() ? null : agreeValue));
            }
        }

        // Reached only with the correct agree value. The URL is always shown, whereas the agree
        // value may be hidden.
        if (!TERMS_OF_SERVICE_URL.equals(agreedUrl)) {
            return ValidationResult.invalid(fromCli, invalidValueMessages(urlPropertyName(),
                                                                          TERMS_OF_SERVICE_URL,
                                                                          agreedUrl));
        }

        return ValidationResult.valid();
    }

    protected List<String> buildMessages(String... messages) {
        // The footer adds exactly five lines, so the array is sized messages.length + 5. For
        // example, one message gives a list of six: index 0 holds the message, and indices 1 to 5
        // hold a blank line, the help link, a blank line, the server-location hint and its link.
        String[] allMessages = new String[messages.length + 5];
        System.arraycopy(messages, 0, allMessages, 0, messages.length);
        int i = messages.length;
        allMessages[i++] = "";
        allMessages[i++] = "For more information, please see " + termsOfServiceHelpUrl() + ".";
        allMessages[i++] = "";
        allMessages[i++] = "Alternatively, if you are using Gradle Enterprise, specify the server location.";
        // No increment here, because this is the last slot, at index messages.length + 4.
        allMessages[i] = "For more information, please see " + enterpriseConfigHelpUrl() + ".";
        // Arrays.asList returns a fixed-size list backed by the array, so callers cannot add or
        // remove messages.
        return Arrays.asList(allMessages);
    }

    public static class ValidationResult {

        public final boolean valid;
        /**
         * Boxed so that valid results can leave it null; invalid results always carry true or
         * false.
         */
        public final Boolean fromCli;
        public final List<String> errorMessages;

        private ValidationResult(boolean valid, Boolean fromCli, List<String> errorMessages) {
            this.valid = valid;
            this.fromCli = fromCli;
            this.errorMessages = errorMessages;
        }

        public static ValidationResult valid() {
            // Collections.emptyList is immutable, so nothing can be added to a valid result's
            // message list.
            return new ValidationResult(true, null, Collections.emptyList());
        }

        public static ValidationResult invalid(boolean fromCli, List<String> errorMessages) {
            return new ValidationResult(false, fromCli, errorMessages);
        }

    }

}
