/*
 * Builds a JSON schema from the shared config schema source and writes it, pretty-printed by a new
 * Jackson ObjectMapper, to the command's output stream in context.out.
 */
package com.torronix.enterprise.admincli.configfile;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torronix.enterprise.config.model.serialization.jsonschema.JsonSchemaBuilder;
import com.torronix.enterprise.config.model.schema.ConfigSchemaSource;

import picocli.CommandLine;

@CommandLine.Command(
        name = "schema",
        description = "Prints the JSON schema for Develocity configuration files"
)
final class ConfigFileSchemaAdminCliCommand extends BaseConfigFileAdminCliCommand {
    @Override
    protected void execute() throws Exception {
        JsonNode schema = JsonSchemaBuilder.build(ConfigSchemaSource.instance().schema());
        new ObjectMapper().writerWithDefaultPrettyPrinter().writeValue(context.out, schema);
    }
}
