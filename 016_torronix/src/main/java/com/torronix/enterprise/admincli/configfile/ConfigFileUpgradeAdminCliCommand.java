/*
 * Implements the config-file upgrade subcommand: it reads YAML text from a file or STDIN, compares
 * the schema version detected in it with a target version, and writes either the untouched text or
 * an upgraded rendering. Control runs from execute through validateOptions, then upgradeRootConfig
 * or upgradeNestedConfig, then getOutputPath and io.write. For a nested path, the path is split
 * into segments and the code walks to the parent object. Only the object under the last segment is
 * replaced before the whole tree is re-rendered. Both upgrade paths refuse to lower the version
 * and call upgradeConfig even when nothing changes, so an invalid file already at the target
 * version still fails.
 */
package com.torronix.enterprise.admincli.configfile;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torronix.annotations.Sensitive;
import com.torronix.enterprise.cli.ExitException;
import com.torronix.enterprise.config.model.model.ConfigModel;

import java.io.IOException;

import org.jspecify.annotations.NonNull;

import picocli.CommandLine;

@CommandLine.Command(
	name = "upgrade",
	description = {
		"Upgrade a config file to a specified or latest schema version",
		"",
		"If the file is already at the target version, it will be written unchanged (preserving formatting and comments).",
		"If the file is upgraded, the exit code will be 0 with the upgraded config written to the output.",
		"",
		"@|bold,yellow WARNING:|@ Comments may be moved or lost if properties are moved, renamed, or removed during the upgrade.",
		"",
		"If the file is invalid, the exit code will be 1 with a description of the problems written to STDERR."
	},
	footer = {
		"",
		"@|bold Examples:|@",
		"    Upgrade a config file and write to stdout",
		"        ${COMMAND-FULL-NAME} config.yaml",
		"    Upgrade a config file and write to a new file",
		"        ${COMMAND-FULL-NAME} config.yaml -o upgraded-config.yaml",
		"    Upgrade a config file in place",
		"        ${COMMAND-FULL-NAME} config.yaml --overwrite",
		"    Upgrade a nested config in a Helm values file",
		"        ${COMMAND-FULL-NAME} values.yaml --nested global.unattended.configuration -o upgraded-values.yaml",
		"    Upgrade a config file to a specific schema version",
		"        ${COMMAND-FULL-NAME} config.yaml --schema-version 10"
	}
)
final class ConfigFileUpgradeAdminCliCommand extends BaseConfigFileAdminCliCommand {

	// split treats its argument as a regex, so splitNestedPath puts a backslash before this dot to
	// make it match literally instead of any character.
	private static final String pathSeparator = ".";

	@CommandLine.Parameters(index = "0", arity = "1", paramLabel = "FILE", description = "The config file to upgrade (use - to read from STDIN)")
	String inputFile;

	// Defaults to "-", which validateOptions reads as meaning no explicit --output was given when
	// --overwrite is set.
	@CommandLine.Option(names = {"-o", "--output"}, paramLabel = "<output-file>", defaultValue = "-",
		description = "The file to write the upgraded config to (use - to write to STDOUT). Defaults to STDOUT.")
	String outputFile;

	@CommandLine.Option(names = "--overwrite", description = "Overwrite the input file with the upgraded config")
	boolean overwrite;

	@CommandLine.Option(
		names = "--nested",
		paramLabel = "PATH",
		description = {
			"Path to the nested config object (e.g., 'global.unattended.configuration')",
			"When specified, only the config at this path is upgraded; other content is preserved"
		}
	)
	@Sensitive
	String nestedPath;

	// Null when the option is absent; getTargetVersion then uses the factory's latest version.
	@CommandLine.Option(
		names = {"-s", "--schema-version"},
		paramLabel = "VERSION",
		description = "Target schema version to upgrade to (defaults to latest)"
	)
	@Sensitive
	Integer schemaVersion;

	@Override
	protected void execute() throws Exception {
		// Options are checked before any input is read, so a conflicting flag combination or an
		// unknown version fails without consuming STDIN.
		validateOptions();

		String content = io.requireNonEmpty(io.readInput(inputFile), "Input is empty");

		String result = nestedPath != null
			? upgradeNestedConfig(content)
			: upgradeRootConfig(content);

		String target = getOutputPath();
		// With --overwrite this writes back to the input path, which validateOptions has already
		// ensured is not "-".
		io.write(target, result);
	}

	private void validateOptions() {
		// --overwrite and an explicit output are exclusive; the check relies on outputFile still
		// holding its default "-".
		if (overwrite && !outputFile.equals("-")) {
			throw ExitException.error("Cannot specify both --overwrite and --output");
		}
		// Overwriting needs a real file path, so STDIN input ("-") is rejected here.
		if (overwrite && inputFile.equals("-")) {
			throw ExitException.error("Cannot use --overwrite with STDIN input");
		}
		// findSchema gives an empty Optional for an unknown version, and orElseThrow turns that
		// into an exit error; for example, with latest 12, --schema-version 15 reports "Valid
		// versions are 1 to 12."
		if (schemaVersion != null) {
			// Validate the version is within the valid range
			getModelFactory().findSchema(schemaVersion).orElseThrow(() -> {
				int latest = getModelFactory().latestVersion();
				return ExitException.error("Invalid schema version: " + schemaVersion + ". Valid versions are 1 to " + latest + ".");
			});
		}
	}

	private int getTargetVersion() {
		return schemaVersion != null ? schemaVersion : getModelFactory().latestVersion();
	}

	private String getOutputPath() {
		if (overwrite) {
			return inputFile;
		}
		return outputFile;
	}

	private String upgradeRootConfig(String yaml) throws IOException {
		int targetVersion = getTargetVersion();
		ObjectNode node = parseYaml(yaml);
		// With a target of 10, a file at 9 is upgraded, a file at 10 is returned as the original
		// text, and a file at 11 fails.
		int version = detectVersion(node);

		if (version > targetVersion) {
			throw ExitException.error("Cannot downgrade from version " + version + " to " + targetVersion);
		}

		if (version == targetVersion) {
			// Validate the config even though no upgrade is needed
			upgradeConfig(node, targetVersion);

			// Already at target version - output unchanged to preserve formatting
			return yaml;
		}

		// The upgraded model is serialised for the target version and then rendered against the
		// original text held by the writer, instead of the serialised YAML being returned
		// directly.
		ConfigModel model = upgradeConfig(node, targetVersion);
		PreservingYamlWriter writer = new PreservingYamlWriter();
		writer.setSource(yaml);
		return writer.render(toYaml(model, targetVersion));
	}

	private String upgradeNestedConfig(String yaml) throws IOException {
		ObjectMapper mapper = getModelFactory().getMapper();
		ObjectNode node = parseYaml(yaml);
		String[] segments = splitNestedPath();

		// Walks all segments but the last: for "global.unattended.configuration" this returns the
		// "unattended" object and lastKey becomes "configuration". A one-segment path leaves the
		// root as the parent.
		ObjectNode parent = getParentObject(node, nestedPath, segments);
		final String lastKey = segments[segments.length - 1];
		final ObjectNode nested = getNestedObject(parent, lastKey);

		int targetVersion = getTargetVersion();

		// The version is detected on the nested object only, so version fields elsewhere in the
		// file play no part.
		int version = detectVersion(nested);
		if (version == targetVersion) {
			upgradeConfig(nested, targetVersion);
			return yaml;
		} else if (version > targetVersion) {
			throw ExitException.error("Cannot downgrade from version " + version + " to " + targetVersion);
		}

		// Only the nested key is replaced in the full tree, and sibling and ancestor content stays
		// as parsed. The whole tree is then serialised with the same mapper and rendered against
		// the source text.
		parent.set(lastKey, toJsonNode(upgradeConfig(nested, targetVersion), targetVersion));

		PreservingYamlWriter writer = new PreservingYamlWriter();
		writer.setSource(yaml);
		return writer.render(mapper.writeValueAsString(node));
	}

	// A missing key and a key holding a non-object (scalar, array or null node) each produce their
	// own exit message.
	private @NonNull ObjectNode getNestedObject(ObjectNode parent, String targetKey) {
		JsonNode node = parent.get(targetKey);
		if (node == null) {
			throw ExitException.error("Path '" + nestedPath + "' does not exist in the file");
		} else if (node instanceof ObjectNode) {
			return (ObjectNode) node;
		}
		throw ExitException.error("Path '" + nestedPath + "' does not point to an object");
	}

	// nestedPath is used only in error messages. Each intermediate segment must exist and hold an
	// object, otherwise the walk stops with an exit error.
	private static ObjectNode getParentObject(ObjectNode root, String nestedPath, String[] pathSegments) {
        ObjectNode node = root;

		for (int i = 0; i < pathSegments.length - 1; i++) {
			JsonNode node1 = node.get(pathSegments[i]);
			if (node1 == null) {
				throw ExitException.error("Path '" + nestedPath + "' does not exist in the file");
			} else if (node1 instanceof ObjectNode) {
				// Continue deeper
				node = (ObjectNode) node1;
			} else {
				throw ExitException.error("Path '" + nestedPath + "' does not point to a nested object");
			}
		}
		return node;
	}

	private String @NonNull [] splitNestedPath() {
		String[] segments = nestedPath.split("\\" + pathSeparator);
		// Java's split drops trailing empty strings, so a path made only of dots, such as ".",
		// yields no segments and is rejected here.
		if (segments.length == 0) {
			throw ExitException.error("Path '" + nestedPath + "' is empty");
		}
		return segments;
	}

	private ObjectNode parseYaml(String yaml) throws IOException {
		// A top-level scalar or array, for example a file holding just a number, is not an
		// ObjectNode and is rejected.
		if (getModelFactory().getMapper().readTree(yaml) instanceof ObjectNode node) {
			return node;
		}
		throw ExitException.error("The content is not a YAML object.");
	}
}
