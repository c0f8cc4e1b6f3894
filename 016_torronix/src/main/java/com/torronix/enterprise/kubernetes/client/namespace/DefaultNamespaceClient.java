package com.torronix.enterprise.kubernetes.client.namespace;


import io.fabric8.kubernetes.client.KubernetesClient;

/**
 * The NamespaceClient over the cluster client. No command of the admin CLI calls it yet.
 */
public final class DefaultNamespaceClient implements NamespaceClient {
    private final KubernetesClient client;

    public DefaultNamespaceClient(KubernetesClient client) {
        this.client = client;
    }
}
