package com.torronix.enterprise.testacceleration.client.execution;

/**
 * A test task starts discovering its tests.
 */
public final class TestDiscoveryStartedEvent {
}
