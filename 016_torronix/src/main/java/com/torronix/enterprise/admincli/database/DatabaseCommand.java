/*
 * Groups the check-index and query subcommands under the database command name, adding no options
 * or behaviour of its own.
 */
package com.torronix.enterprise.admincli.database;

import com.torronix.enterprise.cli.GroupCommand;

import picocli.CommandLine;

@CommandLine.Command(
    name = "database",
    description = "Execute commands on the Develocity database",
    subcommands = {
        DatabaseCheckIndexCommand.class,
        DatabaseQueryCommand.class
    }
)
public class DatabaseCommand extends GroupCommand {
}
