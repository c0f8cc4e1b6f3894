package com.torronix.develocity.agent.gradle.internal.test;

import com.torronix.develocity.agent.gradle.test.DevelocityTestConfiguration;

/**
 * The "develocity" extension of a Test task as the plugin's configurer reads it.
 */
public interface DevelocityTestConfigurationInternal extends DevelocityTestConfiguration {
}
