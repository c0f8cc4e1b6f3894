package com.torronix.enterprise.version.buildagent;

/**
 * The build tools whose agents write scans. classSuffix names the serializer registry of the tool.
 */
public enum BuildToolType {
    GRADLE("Gradle"),
    MAVEN("Maven"),
    BAZEL("Bazel"),
    SBT("sbt");

    private final String displayName;

    BuildToolType(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }

    /**
     * The tool's name in addresses, such as the publish path of the scan server: "gradle".
     */
    public String asString() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public String classSuffix() {
        return name().charAt(0) + name().substring(1).toLowerCase(java.util.Locale.ROOT);
    }
}
