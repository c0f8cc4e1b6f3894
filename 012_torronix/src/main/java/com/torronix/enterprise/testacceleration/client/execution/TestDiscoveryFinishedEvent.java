package com.torronix.enterprise.testacceleration.client.execution;

/**
 * A test task has discovered its tests.
 */
public final class TestDiscoveryFinishedEvent {
}
