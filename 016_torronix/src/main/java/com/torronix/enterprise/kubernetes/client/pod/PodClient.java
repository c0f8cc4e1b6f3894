package com.torronix.enterprise.kubernetes.client.pod;

import io.fabric8.kubernetes.client.KubernetesClient;

/**
 * Client for the pods of an installation. No command of the admin CLI calls it yet.
 */
public final class PodClient {
    private final KubernetesClient client;

    public PodClient(KubernetesClient client) {
        this.client = client;
    }
}
