/*
 * Groups the config-file subcommands under one parent command and adds a note to its help output
 * about mapping host directories into the admin container, so that file inputs can be read and
 * file outputs persist. The annotation lists each subcommand class, and picocli expands
 * ${COMMAND-FULL-NAME} in the footer to the full command path.
 */
package com.torronix.enterprise.admincli.configfile;

import com.torronix.enterprise.admincli.ExampleProvider;
import com.torronix.enterprise.cli.GroupCommand;

import picocli.CommandLine;

@CommandLine.Command(
        name = "config-file",
        description = "Provides tools for authoring a Develocity configuration file",
        subcommands = {
                ConfigFileHashAdminCliCommand.class,
                ConfigFileGenerateKeyAdminCliCommand.class,
                ConfigFileEncryptAdminCliCommand.class,
                ConfigFileEncryptAllAdminCliCommand.class,
                ConfigFileDecryptAdminCliCommand.class,
                ConfigFileDecryptAllAdminCliCommand.class,
                ConfigFileValidateAdminCliCommand.class,
                ConfigFileSchemaAdminCliCommand.class,
                ConfigFileUpgradeAdminCliCommand.class
        },
        footer = {
                "",
                "Run '${COMMAND-FULL-NAME} COMMAND --help' for more information on a command."
        },
        modelTransformer = ConfigFileAdminCliCommand.DockerVolumeNote.class
)
public final class ConfigFileAdminCliCommand extends GroupCommand {

    // Registered as the command's modelTransformer, and its getExamples lines supply the container
    // note. In those lines, @|bold ...|@ is picocli's markup for bold text, and each doubled
    // backslash produces a single trailing backslash that continues the shell command onto the
    // next line.
    static class DockerVolumeNote extends ExampleProvider {
        @Override
        public String[] getExamples() {
            return new String[] {
                "",
                "@|bold Note on using the Admin CLI Docker image and working with files:|@",
                "",
                "When using the Admin CLI Docker image and working with files, you need to provide correct volume mappings",
                "to the container in order for file inputs to be readable, and file outputs to be persisted outside the",
                "container's filesystem.",
                "",
                "Here is an example of a correct volume mapping for reading and writing files in a directory '/somewhere':",
                "    docker run --rm -it \\",
                "      -v \"/somewhere:/home:rw\" \\",
                "      <other docker options> \\",
                "      gradle/develocityctl \\",
                "      <admin cli command and options>"
            };
        }
    }
}
