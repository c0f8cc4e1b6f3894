package com.torronix.enterprise.config.model.schema;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The schemas of all versions of the config file, read from the resources config-schema-vN.json
 * beside this class, from version 1 up to the first missing one.
 */
public final class ConfigSchemaSource {
    private static final ConfigSchemaSource INSTANCE = new ConfigSchemaSource();

    private final List<ConfigSchema> schemas = new ArrayList<>();

    private ConfigSchemaSource() {
        ObjectMapper mapper = new ObjectMapper();
        for (int version = 1; ; version++) {
            try (InputStream in = ConfigSchemaSource.class.getResourceAsStream("config-schema-v" + version + ".json")) {
                if (in == null) {
                    break;
                }
                schemas.add(new ConfigSchema(version, (ObjectNode) mapper.readTree(in)));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public static ConfigSchemaSource instance() {
        return INSTANCE;
    }

    /**
     * The schema of the latest version.
     */
    public ConfigSchema schema() {
        return schemas.get(schemas.size() - 1);
    }

    public Optional<ConfigSchema> schema(int version) {
        return version >= 1 && version <= schemas.size() ? Optional.of(schemas.get(version - 1)) : Optional.empty();
    }
}
