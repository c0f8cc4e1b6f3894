package com.torronix.scan.agent.common.connection;

/**
 * An option of the connection handed on to the cache client. The Gradle plugin sets none.
 */
public interface ClientOption {
}
