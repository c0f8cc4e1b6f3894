/*
 * Asker for older Gradle versions: it is never interactive and always answers null, so no license
 * value gets recorded.
 */
package com.torronix.scan.plugin.internal.api;

final class NonInteractiveLicenseAsker implements LicenseAsker {
    @Override
    public final boolean isInteractive() {
        return false;
    }

    @Override
    public final Boolean askYesNo(String question) {
        return null;
    }
}
