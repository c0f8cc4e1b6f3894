package com.torronix.enterprise.kubernetes.client.namespace;

/**
 * Client for the cluster's namespace resources of a Develocity installation.
 */
public interface NamespaceClient {
}
