/*
 * Asks the license question through Gradle's build scan user input handler and reports itself
 * interactive, so LicenseAgreement prints a blank line before the prompt.
 */
package com.torronix.scan.plugin.internal.api;

import org.gradle.api.internal.tasks.userinput.BuildScanUserInputHandler;

final class InteractiveLicenseAsker implements LicenseAsker {
    private final BuildScanUserInputHandler handler;

    InteractiveLicenseAsker(BuildScanUserInputHandler handler) {
        this.handler = handler;
    }

    @Override
    public final boolean isInteractive() {
        return true;
    }

    @Override
    public final Boolean askYesNo(String question) {
        // The handler's answer is passed on unchanged; a null result leaves the agreement values
        // as they were.
        return handler.askYesNoQuestion(question);
    }
}
