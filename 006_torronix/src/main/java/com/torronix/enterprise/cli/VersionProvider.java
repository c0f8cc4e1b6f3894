/*
 * Reads the version.txt resource from the classpath root as UTF-8 and returns it trimmed, so a
 * trailing newline is dropped, as the single version line.
 */
package com.torronix.enterprise.cli;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import picocli.CommandLine.IVersionProvider;

/**
 * Provides the version of the CLI tool, read from the <code>version.txt</code> resource.
 */
public final class VersionProvider implements IVersionProvider {

    @Override
    public String[] getVersion() throws Exception {
        URL resource = getClass().getResource("/version.txt");
        try (InputStream in = resource.openStream()) {
            var bytes = in.readAllBytes();
            return new String[]{new String(bytes, StandardCharsets.UTF_8).trim()};
        }
    }
}
