package com.torronix.enterprise.kubernetes.client.chart;

import io.fabric8.kubernetes.client.KubernetesClient;

/**
 * Client for the Helm chart of an installation of a given version.
 */
public final class ChartClient {
    private final String version;
    private final KubernetesClient client;

    private ChartClient(String version, KubernetesClient client) {
        this.version = version;
        this.client = client;
    }

    public static ChartClient create(String version, KubernetesClient client) {
        return new ChartClient(version, client);
    }
}
