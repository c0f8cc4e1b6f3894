/*
 * Implements a validate subcommand that reads a config file or STDIN and parses it, finishing
 * silently when parsing raises no error.
 */
package com.torronix.enterprise.admincli.configfile;

import picocli.CommandLine;

/**
 * Validate a Develocity config file.
 */
@CommandLine.Command(
	name = "validate",
	description = {
		"Verify that a config file is well-formed",
		"",
		"If the file is valid, the exit code will be 0 with no logging output.",
		"If the file is invalid, the exit code will be 1 with a description of the problems written to STDERR.",
		"",
		"The file may have encrypted or plain text secrets.",
		"To verify that file can be decrypted with a given key, use the 'decrypt-all' command instead of this."
	}
)
final class ConfigFileValidateAdminCliCommand extends BaseConfigFileAdminCliCommand {

	@CommandLine.Parameters(
		index = "0", arity = "1", paramLabel = "FILE",
		description = "The config file to validate (use - to read from STDIN)"
	)
	String inputFile;

	@Override
	protected void execute() throws Exception {
		String text = io.requireNonEmpty(io.readInput(inputFile), "Input is empty");
		// The parsed result is discarded; only whether parseConfig throws decides the outcome.
		parseConfig(text);
	}
}
