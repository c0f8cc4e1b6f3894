package com.torronix.enterprise.kubernetes.client.license;

/**
 * Client for the cluster's license resources of a Develocity installation.
 */
public interface LicenseClient {
}
