/*
 * Base for commands that group subcommands: invoked without one it prints its usage, and it
 * registers the help subcommand.
 */
package com.torronix.enterprise.cli;

import picocli.CommandLine.Command;

@Command(
    footer = "%nRun '${COMMAND-FULL-NAME} COMMAND --help' for more information on a command.",
    subcommands = HelpCommand.class
)
public abstract class GroupCommand extends BaseCommand {

    @Override
    protected void execute() throws Exception {
        showUsage();
    }
}
