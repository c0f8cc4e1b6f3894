/*
 * Command-line entry point; the picocli annotation registers CopyCommand as the copy subcommand,
 * and main hands the raw arguments to runAndExit.
 */
package com.torronix.scan.copy;

import com.torronix.enterprise.cli.MainCommand;

import picocli.CommandLine;

@CommandLine.Command(
    name = "gradle-enterprise-scans-copy",
    description = "Utility copying scans from source to destination instance of Gradle Enterprise.",
    subcommands = CopyCommand.class)
public final class ScansCopyCliMain extends MainCommand {

    public static void main(String[] args) {
        new ScansCopyCliMain().runAndExit(args);
    }
}
