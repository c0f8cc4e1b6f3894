package com.torronix.enterprise.kubernetes.client.backup.api;

/**
 * Client for the cluster's api resources of an installation.
 */
public interface ServiceClient {
}
