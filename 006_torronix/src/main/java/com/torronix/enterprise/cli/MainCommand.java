/*
 * Top-level group command that adds a --version/-v option answered by VersionProvider, and
 * runAndExit, which ends the JVM with the parsed command's exit code.
 */
package com.torronix.enterprise.cli;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;

@Command(versionProvider = VersionProvider.class)
public abstract class MainCommand extends GroupCommand {

    @Option(names = {"--version", "-v"}, description = "Print version information and exit.", versionHelp = true, hideParamSyntax = true)
    boolean versionRequested;

    public final void runAndExit(String... args) {
        var exitCode = parseAndExecute(args);
        System.exit(exitCode);
    }

}
