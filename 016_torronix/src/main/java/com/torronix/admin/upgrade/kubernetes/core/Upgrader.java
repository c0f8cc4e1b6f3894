package com.torronix.admin.upgrade.kubernetes.core;

/**
 * Upgrades a Develocity installation in a cluster.
 */
public interface Upgrader {
}
