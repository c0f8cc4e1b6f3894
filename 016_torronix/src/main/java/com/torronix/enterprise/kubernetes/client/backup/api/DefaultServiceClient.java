package com.torronix.enterprise.kubernetes.client.backup.api;

import com.torronix.enterprise.kubernetes.client.pod.PodClient;

import io.fabric8.kubernetes.client.KubernetesClient;

/**
 * The ServiceClient over the cluster client. No command of the admin CLI calls it yet.
 */
public final class DefaultServiceClient implements ServiceClient {
    private final KubernetesClient client;

    public DefaultServiceClient(KubernetesClient client, PodClient podClient) {
        this.client = client;
    }
}
