/*
 * Runs the index corruption check through the Kubernetes client for the selected context and
 * namespace, and maps its result to the command's exit status.
 */
package com.torronix.enterprise.admincli.database;

import com.torronix.enterprise.admincli.BaseKubernetesAdminCliCommand;
import com.torronix.enterprise.cli.ExitException;

import picocli.CommandLine;

/**
 * Checks the indexes of the Develocity database for corruption.
 */
@CommandLine.Command(
	name = "check-index",
	description = "Check Develocity database indexes for corruption"
)
public final class DatabaseCheckIndexCommand extends BaseKubernetesAdminCliCommand {

	@Override
	protected void execute() {
		int exitCode = getClient().checkIndexes(kubeOptions.getContext(), kubeOptions.getNamespace());
		// Zero returns normally; any other code is rethrown unchanged as the command's exit code.
		if (exitCode != 0) {
			throw ExitException.error(exitCode);
		}
	}

}
