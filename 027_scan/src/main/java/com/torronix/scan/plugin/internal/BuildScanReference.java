/*
 * Pairs a build scan ID with its URI. The constructor is private, so instances come only from
 * create, which parses the text with URI.create and throws IllegalArgumentException on malformed
 * input.
 */
package com.torronix.scan.plugin.internal;

import java.net.URI;

public final class BuildScanReference {
    private final String buildScanId;
    private final URI buildScanUri;

    private BuildScanReference(String buildScanId, URI buildScanUri) {
        this.buildScanId = buildScanId;
        this.buildScanUri = buildScanUri;
    }

    public String getBuildScanId() {
        return buildScanId;
    }

    public URI getBuildScanUri() {
        return buildScanUri;
    }

    public static BuildScanReference create(String buildScanId, String buildScanUri) {
        return new BuildScanReference(buildScanId, URI.create(buildScanUri));
    }
}
