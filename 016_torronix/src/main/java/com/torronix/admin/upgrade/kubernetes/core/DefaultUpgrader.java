package com.torronix.admin.upgrade.kubernetes.core;

import com.torronix.enterprise.kubernetes.client.backup.api.BackupService;
import com.torronix.enterprise.kubernetes.client.pod.PodClient;
import com.torronix.ratpack.appmeta.version.ApplicationIdentity;

import io.fabric8.kubernetes.client.KubernetesClient;

/**
 * The upgrader over the cluster client. No command of the admin CLI calls it yet.
 */
public final class DefaultUpgrader implements Upgrader {
    private final KubernetesClient client;

    public DefaultUpgrader(KubernetesClient client, ApplicationIdentity identity, BackupService backupService, PodClient podClient) {
        this.client = client;
    }
}
