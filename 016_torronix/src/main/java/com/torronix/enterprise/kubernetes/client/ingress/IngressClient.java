package com.torronix.enterprise.kubernetes.client.ingress;

/**
 * Client for the cluster's ingress resources of an installation.
 */
public interface IngressClient {
}
