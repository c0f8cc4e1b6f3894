package com.torronix.develocity.kubernetes.client.supportbundle;

import java.time.Clock;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Names a support bundle file after the installation and the time of generation.
 */
public final class BundleFileNames {
    private static final DateTimeFormatter TIMESTAMP = DateTimeFormatter.ofPattern("yyyyMMdd-HHmmss").withZone(ZoneOffset.UTC);

    private final Clock clock;

    public BundleFileNames(Clock clock) {
        this.clock = clock;
    }

    public String fileNameFor(String installationName) {
        return "support-bundle-" + installationName + "-" + TIMESTAMP.format(clock.instant()) + ".zip";
    }
}
