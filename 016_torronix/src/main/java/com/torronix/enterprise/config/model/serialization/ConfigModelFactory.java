/*
 * Turns config text into validated models and back. readObject turns text into an object tree, and
 * detectVersion and that version's schema then check it. parse wraps the result as an
 * EnterpriseConfig and parseRaw as a ParsedConfig. upgrade runs the UPGRADES steps and then checks
 * against the target version's schema. Output copies the content, sets its version field and
 * writes YAML. One shared instance uses the schemas loaded by ConfigSchemaSource.
 */
package com.torronix.enterprise.config.model.serialization;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator;
import com.fasterxml.jackson.dataformat.yaml.YAMLMapper;
import com.torronix.enterprise.config.model.model.ConfigModel;
import com.torronix.enterprise.config.model.model.EnterpriseConfig;
import com.torronix.enterprise.config.model.schema.ConfigSchema;
import com.torronix.enterprise.config.model.schema.ConfigSchemaSource;

import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Reads, validates, upgrades and writes config files (YAML, or JSON which is YAML too).
 */
public final class ConfigModelFactory {
    private static final ConfigModelFactory INSTANCE = new ConfigModelFactory(ConfigSchemaSource.instance());

    /**
     * The step that upgrades content of version N to version N + 1, by N.
     */
    private static final Map<Integer, Consumer<ObjectNode>> UPGRADES = Map.of(
        1, content -> {
            // version 2 calls the mail server password "password"
            if (content.get("email") instanceof ObjectNode email && email.has("smtpPassword")) {
                // remove returns the old node, so the value moves to the new key with its type
                // kept and the old key is gone. Example: email: {smtpPassword: s} becomes email:
                // {password: s}.
                email.set("password", email.remove("smtpPassword"));
            }
        }
    );

    private final ConfigSchemaSource schemas;
    /**
     * Output has no "---" document start line, and strings are quoted only where YAML needs it.
     */
    private final YAMLMapper mapper = YAMLMapper.builder()
        .disable(YAMLGenerator.Feature.WRITE_DOC_START_MARKER)
        .enable(YAMLGenerator.Feature.MINIMIZE_QUOTES)
        .build();

    private ConfigModelFactory(ConfigSchemaSource schemas) {
        this.schemas = schemas;
    }

    public static ConfigModelFactory instance() {
        return INSTANCE;
    }

    public ObjectMapper getMapper() {
        return mapper;
    }

    public int latestVersion() {
        return schemas.schema().version();
    }

    public Optional<ConfigSchema> findSchema(int version) {
        return schemas.schema(version);
    }

    public EnterpriseConfig parse(String config) throws ConfigValidationException {
        ObjectNode content = readObject(config);
        // readObject gives a fresh tree, so no copy is made here.
        return new EnterpriseConfig(validate(content), content);
    }

    public ParsedConfig parseRaw(String config) throws ConfigValidationException {
        return parse(readObject(config));
    }

    public ParsedConfig parse(ObjectNode content) throws ConfigValidationException {
        // This copy is needed because the caller keeps its node, and the copy is made only after
        // validation passes.
        return new ParsedConfig(validate(content), content.deepCopy());
    }

    public int detectVersion(String yaml) throws ConfigValidationException {
        return detectVersion(readObject(yaml));
    }

    public int detectVersion(ObjectNode content) throws ConfigValidationException {
        JsonNode version = content.get("version");
        if (version == null) {
            throw new ConfigValidationException(List.of("version: is required"));
        }
        // A non-integral version such as 2.5, or one outside 1 to the latest, is rejected before
        // asInt could truncate it.
        if (!version.isIntegralNumber() || findSchema(version.asInt()).isEmpty()) {
            throw new ConfigValidationException(List.of("version: must be a schema version from 1 to " + latestVersion()));
        }
        return version.asInt();
    }

    public ConfigModel upgrade(String config, int targetVersion) throws ConfigValidationException {
        return upgrade(readObject(config), targetVersion);
    }

    /**
     * Validates the content against its own version, upgrades it step by step, and validates the
     * result against the target version.
     */
    public ConfigModel upgrade(ObjectNode content, int targetVersion) throws ConfigValidationException {
        // Checking against the source version first means upgrade steps only ever see valid
        // content.
        int version = validate(content);
        ObjectNode upgraded = content.deepCopy();
        // Example: from version 1 to target 2, step 1 runs and then version becomes 2. A target at
        // or below the source runs no step, and a version without a map entry changes only the
        // version field.
        for (int v = version; v < targetVersion; v++) {
            UPGRADES.getOrDefault(v, c -> { }).accept(upgraded);
            upgraded.put("version", v + 1);
        }
        // Throws NoSuchElementException if the target version has no schema.
        List<String> errors = findSchema(targetVersion).orElseThrow().validate(upgraded);
        if (!errors.isEmpty()) {
            throw new ConfigValidationException(errors);
        }
        return new ConfigModel(targetVersion, upgraded);
    }

    public String toYaml(EnterpriseConfig config) {
        return toYaml(config, config.version());
    }

    public ObjectNode toJson(EnterpriseConfig config) {
        return config.content();
    }

    public String toYaml(ConfigModel config, int version) {
        try {
            return mapper.writeValueAsString(toJson(config, version));
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ObjectNode toJson(ConfigModel config, int version) {
        ObjectNode content = config.content();
        // content() returns a copy, so setting the version here never changes the model.
        content.put("version", version);
        return content;
    }

    private int validate(ObjectNode content) throws ConfigValidationException {
        int version = detectVersion(content);
        List<String> errors = findSchema(version).orElseThrow().validate(content);
        if (!errors.isEmpty()) {
            throw new ConfigValidationException(errors);
        }
        return version;
    }

    private ObjectNode readObject(String yaml) throws ConfigValidationException {
        JsonNode node;
        try {
            node = mapper.readTree(yaml);
        } catch (JsonProcessingException e) {
            // Parse errors become the same exception type as schema errors, so callers handle one
            // kind of failure.
            throw new ConfigValidationException(List.of("The content is not valid YAML: " + e.getOriginalMessage()));
        }
        if (node instanceof ObjectNode object) {
            return object;
        }
        // A scalar or a list at the top is valid YAML but not a config.
        throw new ConfigValidationException(List.of("The content is not a YAML object."));
    }
}
