package com.torronix.admin.upgrade.kubernetes.core;

/**
 * Upgrades an installation in a cluster.
 */
public interface Upgrader {
}
