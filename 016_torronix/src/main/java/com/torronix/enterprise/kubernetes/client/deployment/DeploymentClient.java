package com.torronix.enterprise.kubernetes.client.deployment;

/**
 * Client for the cluster's deployment resources of an installation.
 */
public interface DeploymentClient {
}
