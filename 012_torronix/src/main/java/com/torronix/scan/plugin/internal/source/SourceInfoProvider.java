package com.torronix.scan.plugin.internal.source;

/**
 * The source of ids the capture registered now uses.
 */
public final class SourceInfoProvider {

    public static SourceInfo current() {
        return new SourceInfo();
    }

    private SourceInfoProvider() {
    }
}
