package com.torronix.enterprise.kubernetes.client.deployment;


import io.fabric8.kubernetes.client.KubernetesClient;

/**
 * The DeploymentClient over the cluster client. No command of the admin CLI calls it yet.
 */
public final class DefaultDeploymentClient implements DeploymentClient {
    private final KubernetesClient client;

    public DefaultDeploymentClient(KubernetesClient client) {
        this.client = client;
    }
}
