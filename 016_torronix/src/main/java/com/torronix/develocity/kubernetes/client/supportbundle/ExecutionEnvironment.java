package com.torronix.develocity.kubernetes.client.supportbundle;

/**
 * Where a support bundle is generated.
 */
public enum ExecutionEnvironment {
    ADMIN_CLI_JAR,
    ADMIN_CLI_CONTAINER
}
