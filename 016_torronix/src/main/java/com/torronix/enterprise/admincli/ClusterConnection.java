/*
 * Builds a fabric8 client configuration from the kube config and the --kube-* options, and creates
 * clients with it.
 */
package com.torronix.enterprise.admincli;

import com.torronix.enterprise.cli.CommandContext;

import io.fabric8.kubernetes.client.Config;
import io.fabric8.kubernetes.client.KubernetesClient;
import io.fabric8.kubernetes.client.KubernetesClientBuilder;

/**
 * The connection to the cluster: the kube config of the selected context, overridden by the
 * cluster options of the root command.
 */
final class ClusterConnection {
    private final KubernetesOptions options;
    private final CommandContext context;

    ClusterConnection(KubernetesOptions options, CommandContext context) {
        this.options = options;
        this.context = context;
    }

    Config getConfig() {
        // Without --kube-ctx the context is null, and the kube config's current context is used.
        // Each option given below then replaces the matching setting.
        Config config = Config.autoConfigure(options.context);
        if (options.url != null) {
            config.setMasterUrl(options.url);
        }
        if (options.token != null) {
            config.setOauthToken(options.token);
        }
        if (options.namespace != null) {
            config.setNamespace(options.namespace);
        }
        // Trusting certificates alone would still check the host name, so that check is turned off
        // as well.
        if (options.trustOptions.trustCerts) {
            config.setTrustCerts(true);
            config.setDisableHostnameVerification(true);
        }
        return config;
    }

    /**
     * Each call builds a new client, which the caller owns and must close.
     */
    KubernetesClient createClient() {
        return new KubernetesClientBuilder().withConfig(getConfig()).build();
    }
}
