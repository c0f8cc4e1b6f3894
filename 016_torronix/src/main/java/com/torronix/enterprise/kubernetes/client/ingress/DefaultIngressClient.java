package com.torronix.enterprise.kubernetes.client.ingress;


import io.fabric8.kubernetes.client.KubernetesClient;

/**
 * The IngressClient over the cluster client. No command of the admin CLI calls it yet.
 */
public final class DefaultIngressClient implements IngressClient {
    private final KubernetesClient client;

    public DefaultIngressClient(KubernetesClient client) {
        this.client = client;
    }
}
