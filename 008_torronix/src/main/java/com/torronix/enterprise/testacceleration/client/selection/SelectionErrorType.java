/*
 * Names each reason a selection is not made, each with a short description that getDescription
 * returns.
 */
package com.torronix.enterprise.testacceleration.client.selection;

/**
 * Why no selection was made; the tests then all run.
 */
public enum SelectionErrorType {
    /**
     * Each description is a lower-case clause without a full stop, so it can be set inside a
     * longer message.
     */
    CLIENT_UNAUTHORIZED("the build is not authorized to use Predictive Test Selection"),
    BUILD_AGENT_NETWORK_UNAVAILABLE("the server could not be reached"),
    SERVICE_INTERNAL_ERROR("the server failed to select tests"),
    SERVICE_EXTENSION_DISABLED("Predictive Test Selection is disabled on the server"),
    UNSUPPORTED_CLIENT("the server does not support this plugin version"),
    SERVICE_INSUFFICIENT_CHANGE_HISTORY("the server has too little history of this project"),
    SERVICE_UNPROCESSED_EXECUTIONS("the server has not processed recent test executions yet");

    private final String description;

    SelectionErrorType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
