/*
 * picocli passes the help command's CommandLine, color scheme and writers to init. execute then
 * prints, to that out writer, the usage of the parent command or of the subcommand named by the
 * first parameter. Any further parameters are ignored. An unknown name is thrown as a
 * ParameterException raised against the parent.
 */
package com.torronix.enterprise.cli;

import java.io.PrintWriter;

import picocli.CommandLine;
import picocli.CommandLine.Command;
import picocli.CommandLine.Help;
import picocli.CommandLine.IHelpCommandInitializable2;
import picocli.CommandLine.ParameterException;
import picocli.CommandLine.Parameters;

/**
 * Implementation of the "help" command. It prints the usage of the parent command, or of the subcommand given as
 * parameter, with the given color scheme.
 */
@Command(name = "help",
        helpCommand = true,
        hidden = true,
        description = "Displays help for the command")
final class HelpCommand extends BaseCommand implements IHelpCommandInitializable2 {
    /**
     * Defaults to an empty array, so a call with no arguments prints the parent's usage.
     */
    @Parameters(paramLabel = "COMMAND",
            description = "The COMMAND to display the usage help message for")
    private String[] command = new String[0];

    private CommandLine commandLine;

    private Help.ColorScheme colorScheme;

    private PrintWriter out;

    private PrintWriter err;

    /**
     * Fills the fields that execute reads, so execute depends on this having been called first.
     */
    @Override
    public void init(CommandLine helpCommandLine, Help.ColorScheme colorScheme, PrintWriter outWriter, PrintWriter errWriter) {
        this.commandLine = helpCommandLine;
        this.colorScheme = colorScheme;
        this.out = outWriter;
        this.err = errWriter;
    }

    @Override
    protected void execute() {
        var parent = commandLine.getParent();
        if (command.length > 0) {
            CommandLine subcommand = parent.getSubcommands().get(command[0]);
            if (subcommand == null) {
                throw new ParameterException(parent, "Unknown subcommand '" + command[0] + "'.", null, command[0]);
            }

            //noinspection DataFlowIssue
            subcommand.usage(out, colorScheme);
        } else {
            //noinspection DataFlowIssue
            parent.usage(out, colorScheme);
        }
    }
}
