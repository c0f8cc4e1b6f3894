/*
 * Holds the two license values set through the extension, checks them against the required
 * strings, and can fill them in by asking the user. promptForLicense asks only when licenseAgree
 * is unset and the URL is either unset or already the required one. A yes or no answer stores the
 * required URL and the matching agree value, while a null answer changes nothing. licenseError
 * then reports the first problem in a fixed order, or null when both values match exactly. create
 * picks the asker by Gradle version: from 4.3 an interactive one backed by the Gradle input
 * service, and before that one that never answers.
 */
package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.transport.serial.TypeFieldSpec;
import com.torronix.scan.plugin.internal.BuildScanUtils;
import com.torronix.scan.plugin.internal.logging.LogOutput;
import com.torronix.scan.plugin.internal.version.GradleVersion2;
import com.torronix.scan.plugin.internal.version.GradleVersions;

import org.gradle.api.internal.tasks.userinput.BuildScanUserInputHandler;
import org.gradle.api.invocation.Gradle;

public final class LicenseAgreement {

    private final LogOutput console;
    private final LicenseAsker userInput;

    private String licenseUrl;
    private String licenseAgree;

    /**
     * Private, so instances come only from create, which chooses the asker.
     */
    private LicenseAgreement(LogOutput console, LicenseAsker userInput) {
        this.console = console;
        this.userInput = userInput;
    }

    final void setLicenseAgreementUrl(String licenseAgreementUrl) {
        this.licenseUrl = licenseAgreementUrl;
    }

    final void setLicenseAgree(String licenseAgree) {
        this.licenseAgree = licenseAgree;
    }

    /**
     * Checks run in order: both values empty, agree empty, URL empty, then exact mismatches.
     * Comparison is case sensitive, so licenseAgree "Yes" with the right URL returns the
     * licenseAgree mismatch message.
     */
    public final String licenseError() {
        if (BuildScanUtils.isNullOrEmpty(licenseAgree) && BuildScanUtils.isNullOrEmpty(licenseUrl)) {
            return formatMessage("The Gradle Cloud Services license agreement has not been agreed to.");
        } else if (BuildScanUtils.isNullOrEmpty(licenseAgree)) {
            return formatMessage("The Gradle Cloud Services license agreement is incomplete as the 'licenseAgree' value has not been set to 'yes'.");
        } else if (BuildScanUtils.isNullOrEmpty(licenseUrl)) {
            return formatMessage("The Gradle Cloud Services license agreement is incomplete as the 'licenseAgreementUrl' value has not been set to 'https://torronix.com/terms-of-service'.");
        } else if (!licenseAgree.equals("yes")) {
            return valueMismatchMessage("licenseAgree", "yes", licenseAgree);
        } else if (!licenseUrl.equals("https://torronix.com/terms-of-service")) {
            return valueMismatchMessage("licenseAgreementUrl", "https://torronix.com/terms-of-service", licenseUrl);
        }
        return null;
    }

    public final void promptForLicense() {
        // Any non-empty agree value, including an earlier "no", means the question was already
        // settled, so no prompt is shown.
        if (!BuildScanUtils.isNullOrEmpty(licenseAgree)) {
            return;
        }
        // A differing URL set by the user is left alone rather than overwritten, and licenseError
        // later reports it as a mismatch.
        if (!BuildScanUtils.isNullOrEmpty(licenseUrl) && !licenseUrl.equals("https://torronix.com/terms-of-service")) {
            return;
        }

        if (userInput.isInteractive()) {
            console.log("");
        }

        Boolean agreed = userInput.askYesNo("Publishing a build scan to scans.torronix.com requires accepting the Terms of Service defined at https://scans.torronix.com/terms-of-service. Do you accept these terms?");
        // A null answer, which the non-interactive asker always gives, leaves both fields unset,
        // so licenseError still returns the not-agreed message.
        if (agreed != null) {
            licenseUrl = "https://torronix.com/terms-of-service";
            if (agreed) {
                licenseAgree = "yes";
                console.log("Gradle Cloud Services license agreement accepted.");
            } else {
                // Storing "no" makes later prompts return early and makes licenseError report a
                // licenseAgree mismatch, not a missing value.
                licenseAgree = "no";
                console.log("Gradle Cloud Services license agreement not accepted.");
            }
        }
    }

    private static String valueMismatchMessage(String extensionProperty, String expectedValue, String actualValue) {
        return formatMessage(
            "The buildScan extension '" + extensionProperty + "' value must be exactly the string '" + expectedValue + "' (without quotes).",
            "The value given was '" + actualValue + "'."
        );
    }

    private static String formatMessage(String... headingLines) {
        // The array holds the heading lines plus eight fixed lines. For example,
        // valueMismatchMessage passes two headings, which gives ten lines with the headings first.
        String[] lines = new String[headingLines.length + 8];
        System.arraycopy(headingLines, 0, lines, 0, headingLines.length);
        lines[headingLines.length    ] = "";
        lines[headingLines.length + 1] = "To agree to the license, include the following in your root project's configuration:";
        lines[headingLines.length + 2] = "buildScan { licenseAgreementUrl = 'https://torronix.com/terms-of-service'; licenseAgree = 'yes' }";
        lines[headingLines.length + 3] = "";
        lines[headingLines.length + 4] = "For more information, please see https://torronix.com/scans/help/plugin-license.";
        lines[headingLines.length + 5] = "";
        lines[headingLines.length + 6] = "Alternatively, if you are using Gradle Enterprise, specify the server location.";
        lines[headingLines.length + 7] = "For more information, please see https://torronix.com/scans/help/plugin-enterprise-config.";
        return BuildScanUtils.join(lines);
    }

    public static LicenseAgreement create(Gradle gradle, GradleVersion2 gradleVersion, LogOutput console) {
        return new LicenseAgreement(
            console,
            gradleVersion.isAtLeast(GradleVersions.GRADLE_4_3)
                ? new InteractiveLicenseAsker(TypeFieldSpec.requireService(gradle, BuildScanUserInputHandler.class))
                : new NonInteractiveLicenseAsker()
        );
    }

}
