/*
 * Groups the license subcommands under one command; its own body is empty, so all behavior comes
 * from GroupCommand and the debug and convert subcommands it registers.
 */
package com.torronix.enterprise.admincli.license;

import com.torronix.enterprise.cli.GroupCommand;

import picocli.CommandLine;

@CommandLine.Command(name = "license",
    description = "Print license file details and convert between license file formats",
    subcommands = {
        LicenseDebugCommand.class,
        LicenseConvertCommand.class
    })
public final class LicenseCommand extends GroupCommand {
}
