package com.torronix.enterprise.cli;

import java.nio.file.Path;

/**
 * Messages shared by the admin CLI commands.
 */
public final class CliMessages {

    private CliMessages() {
    }

    public static void printOutputFile(BaseEnterpriseCliCommand.Console console, Path file) {
        console.println("Output saved to " + file.toAbsolutePath());
    }
}
