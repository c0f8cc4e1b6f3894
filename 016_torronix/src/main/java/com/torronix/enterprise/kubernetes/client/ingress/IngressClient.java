package com.torronix.enterprise.kubernetes.client.ingress;

/**
 * Client for the cluster's ingress resources of a Develocity installation.
 */
public interface IngressClient {
}
