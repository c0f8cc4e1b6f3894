package com.torronix.enterprise.kubernetes.client.license;

/**
 * Client for the cluster's license resources of an installation.
 */
public interface LicenseClient {
}
