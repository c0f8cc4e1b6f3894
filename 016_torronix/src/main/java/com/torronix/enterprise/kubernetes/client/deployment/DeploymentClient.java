package com.torronix.enterprise.kubernetes.client.deployment;

/**
 * Client for the cluster's deployment resources of a Develocity installation.
 */
public interface DeploymentClient {
}
