package com.torronix.enterprise.admincli;

import com.torronix.nullability.Nullable;

import picocli.CommandLine;

/**
 * The cluster options of the root command. They are hidden here and listed in the footer of the
 * Kubernetes commands.
 */
public final class KubernetesOptions {
    @Nullable
    @CommandLine.Option(names = "--kube-ctx", paramLabel = "<context>", hidden = true)
    String context;

    @Nullable
    @CommandLine.Option(names = "--kube-ns", paramLabel = "<namespace>", hidden = true)
    String namespace;

    @Nullable
    @CommandLine.Option(names = "--kube-url", paramLabel = "<url>", hidden = true)
    String url;

    @Nullable
    @CommandLine.Option(names = "--kube-token", paramLabel = "<token>", hidden = true)
    String token;

    @CommandLine.Mixin
    AdminCliMain.TrustOptions trustOptions = new AdminCliMain.TrustOptions();

    @Nullable
    public String getContext() {
        return context;
    }

    @Nullable
    public String getNamespace() {
        return namespace;
    }
}
