package com.torronix.enterprise.config.model.serialization;

import java.util.List;

/**
 * A config that does not match its schema, with one message per problem.
 */
public final class ConfigValidationException extends Exception {
    public final List<String> errors;

    public ConfigValidationException(List<String> errors) {
        super(String.join("; ", errors));
        this.errors = List.copyOf(errors);
    }
}
