/*
 * Reads the version label from the deployments of a namespace and takes the first deployment that
 * carries it.
 */
package com.torronix.enterprise.kubernetes.client;

import com.torronix.nullability.Nullable;

import io.fabric8.kubernetes.api.model.apps.Deployment;
import io.fabric8.kubernetes.client.KubernetesClient;

import java.util.Objects;
import java.util.Optional;

/**
 * Finds the version of the Develocity installation in a namespace from the
 * app.kubernetes.io/version label of its deployments.
 */
public final class DevelocityVersionLookup {

    private DevelocityVersionLookup() {
    }

    public static Optional<String> find(KubernetesClient client, @Nullable String namespace) {
        // A null namespace falls back to the client's configured one. Deployments without labels,
        // or without this label, are skipped, and the result is empty when none has it.
        return client.apps().deployments().inNamespace(namespace == null ? client.getNamespace() : namespace).list().getItems().stream()
            .map(Deployment::getMetadata)
            .map(metadata -> metadata.getLabels() == null ? null : metadata.getLabels().get("app.kubernetes.io/version"))
            .filter(Objects::nonNull)
            .findFirst();
    }
}
