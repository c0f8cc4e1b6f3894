/*
 * Turns a failure into one or two STDERR lines, choosing the message by the exception types found
 * in its cause chain.
 */
package com.torronix.enterprise.admincli;

import com.torronix.enterprise.cli.BaseEnterpriseCliCommand.Console;

import io.fabric8.kubernetes.client.KubernetesClientException;

import java.net.URL;
import java.util.function.Supplier;

import javax.net.ssl.SSLException;

import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * Prints the failure of a Kubernetes command on STDERR. A failure to reach the cluster names the
 * API URL, and a certificate failure points at --kube-trust-certs.
 */
final class ErrorReporter {
    private final Console console;
    private final boolean trustCerts;
    /**
     * Kept as a supplier so the URL is computed only when a cluster failure is reported.
     */
    private final Supplier<URL> masterUrl;

    ErrorReporter(Console console, boolean trustCerts, Supplier<URL> masterUrl) {
        this.console = console;
        this.trustCerts = trustCerts;
        this.masterUrl = masterUrl;
    }

    void report(Throwable e) {
        // indexOfType searches the whole cause chain for the type or a subclass, so a client
        // exception wrapped inside another still matches. The message shows the root cause as
        // "SimpleClassName: message".
        if (ExceptionUtils.indexOfType(e, KubernetesClientException.class) >= 0) {
            console.printError("ERROR: Failed to communicate with the Kubernetes cluster at " + masterUrl() + ": " + ExceptionUtils.getRootCauseMessage(e));
            // The hint is left out when --kube-trust-certs was already given.
            if (!trustCerts && ExceptionUtils.indexOfType(e, SSLException.class) >= 0) {
                console.printError("The certificate of the cluster could not be verified. Use --kube-trust-certs to ignore certificate validation errors.");
            }
        } else {
            console.printError("ERROR: " + ExceptionUtils.getRootCauseMessage(e));
        }
    }

    /**
     * Failing to compute the URL must not hide the error being reported, so "(unknown)" is printed
     * instead.
     */
    private String masterUrl() {
        try {
            return masterUrl.get().toString();
        } catch (RuntimeException e) {
            return "(unknown)";
        }
    }
}
