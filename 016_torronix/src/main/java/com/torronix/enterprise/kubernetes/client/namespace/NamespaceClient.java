package com.torronix.enterprise.kubernetes.client.namespace;

/**
 * Client for the cluster's namespace resources of an installation.
 */
public interface NamespaceClient {
}
