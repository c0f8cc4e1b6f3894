package com.torronix.develocity.agent.deprecation;

/**
 * What kind of API element was deprecated; the warning names it.
 */
public enum DeprecationCategory {
    API("API");

    private final String label;

    DeprecationCategory(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }
}
