package com.torronix.enterprise.admincli;

import com.torronix.enterprise.cli.BaseEnterpriseCliCommand.Console;

import io.fabric8.kubernetes.client.KubernetesClient;

/**
 * Diagnostics of an installation in the cluster. No command of the admin CLI calls it yet.
 */
final class Diagnostics {
    private final KubernetesClient client;
    private final Console console;

    Diagnostics(KubernetesClient client, Console console) {
        this.client = client;
        this.console = console;
    }
}
