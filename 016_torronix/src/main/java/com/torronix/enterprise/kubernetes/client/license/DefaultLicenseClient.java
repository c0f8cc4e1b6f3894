package com.torronix.enterprise.kubernetes.client.license;

import com.torronix.ratpack.appmeta.version.ApplicationIdentity;

import io.fabric8.kubernetes.client.KubernetesClient;

/**
 * The LicenseClient over the cluster client. No command of the admin CLI calls it yet.
 */
public final class DefaultLicenseClient implements LicenseClient {
    private final KubernetesClient client;

    public DefaultLicenseClient(KubernetesClient client, ApplicationIdentity identity) {
        this.client = client;
    }
}
