package com.torronix.enterprise.kubernetes.client.backup.api;

import com.torronix.ratpack.support.SharedInstances;

/**
 * Backs up an installation through its services. No command of the admin CLI calls it yet.
 */
public final class BackupService {
    private final ServiceClient serviceClient;

    public BackupService(ServiceClient serviceClient, SharedInstances sharedInstances) {
        this.serviceClient = serviceClient;
    }
}
