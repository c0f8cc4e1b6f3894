/*
 * Finds services in the client's namespace and opens local port forwards to them. findService
 * gives an empty Optional when the library's get returns null for a missing service. portForward
 * wraps the library forward in a PortForward, which the caller closes to end the forward.
 */
package com.torronix.enterprise.kubernetes.client.operations;

import io.fabric8.kubernetes.api.model.Service;
import io.fabric8.kubernetes.api.model.ServicePort;
import io.fabric8.kubernetes.client.KubernetesClient;
import io.fabric8.kubernetes.client.LocalPortForward;

import java.util.Optional;

/**
 * Operations on the services of the installation's namespace.
 */
public final class PodOperations {
    private final KubernetesClient client;

    public PodOperations(KubernetesClient client) {
        this.client = client;
    }

    public Optional<Service> findService(String name) {
        return Optional.ofNullable(client.services().inNamespace(client.getNamespace()).withName(name).get());
    }

    /**
     * Forwards a free local port to the given port of the service.
     */
    public PortForward portForward(Service service, ServicePort port) {
        // Uses the namespace and name from the service's own metadata rather than the client's
        // namespace, and forwards to the service port number from the ServicePort.
        LocalPortForward forward = client.services().inNamespace(service.getMetadata().getNamespace())
            .withName(service.getMetadata().getName())
            .portForward(port.getPort());
        return new PortForward(forward);
    }
}
