/*
 * Serves as the abstract base for admin CLI commands that work on a Kubernetes cluster. It builds
 * one fabric8 client lazily from the root command's cluster options and caches it. Factory methods
 * pass that cached client into new namespace, deployment, pod, backup, license, ingress, chart and
 * database helpers. Subclasses implement execute. call first copies the root command's options
 * into kubeOptions, then delegates to the parent call and turns any thrown failure into a report
 * and exit code 1.
 */
package com.torronix.enterprise.admincli;

import com.torronix.admin.upgrade.kubernetes.core.DefaultUpgrader;
import com.torronix.admin.upgrade.kubernetes.core.Upgrader;
import com.torronix.nullability.Nullable;
import com.torronix.enterprise.cli.BaseEnterpriseCliCommand;
import com.torronix.enterprise.cli.VersionProvider;
import com.torronix.enterprise.java.function.Unchecked;
import com.torronix.enterprise.kubernetes.client.DevelocityVersionLookup;
import com.torronix.enterprise.kubernetes.client.backup.api.BackupService;
import com.torronix.enterprise.kubernetes.client.backup.api.DefaultServiceClient;
import com.torronix.enterprise.kubernetes.client.backup.api.ServiceClient;
import com.torronix.enterprise.kubernetes.client.license.DefaultLicenseClient;
import com.torronix.enterprise.kubernetes.client.ingress.DefaultIngressClient;
import com.torronix.enterprise.kubernetes.client.namespace.DefaultNamespaceClient;
import com.torronix.enterprise.kubernetes.client.namespace.NamespaceClient;
import com.torronix.enterprise.kubernetes.client.pod.PodClient;
import com.torronix.ratpack.appmeta.version.ApplicationIdentity;
import com.torronix.ratpack.support.SharedInstances;

import com.torronix.develocity.kubernetes.client.supportbundle.SupportActionFactory;
import com.torronix.enterprise.kubernetes.client.database.DatabaseQuery;
import com.torronix.enterprise.kubernetes.client.operations.PodOperations;

import io.fabric8.kubernetes.client.KubernetesClient;

import java.net.URI;
import java.util.Objects;
import java.util.function.Supplier;

import picocli.CommandLine;

/**
 * The footer is help text only. Picocli renders the @|...|@ markup as ANSI styles and %n as line
 * separators.
 */
@CommandLine.Command(footer = {
    "%n" +
        "@|bold Kubernetes cluster options:|@%n" +
        "      @|fg(yellow) --kube-ctx|@=<context>   The Kubernetes context name. Defaults to current context if one is selected.%n" +
        "      @|fg(yellow) --kube-ns|@=<namespace>  The namespace containing Develocity.%n" +
        "      @|fg(yellow) --kube-url|@=<url>       The Kubernetes API URL for the cluster.%n" +
        "      @|fg(yellow) --kube-token|@=<token>   The OAuth token to use.%n" +
        "      @|fg(yellow) --kube-trust-certs|@     Ignore certificate validation errors."
})
public abstract class BaseKubernetesAdminCliCommand extends BaseEnterpriseCliCommand {

    // Stays null until getKubeClient first runs, then holds the one client reused by every factory
    // method for the rest of the command.
    @Nullable
    private KubernetesClient kubeClient;

    protected NamespaceClient createNamespaceClient() {
        return new DefaultNamespaceClient(getKubeClient());
    }

    protected com.torronix.enterprise.kubernetes.client.deployment.DeploymentClient createDeploymentClient() {
        return new com.torronix.enterprise.kubernetes.client.deployment.DefaultDeploymentClient(getKubeClient());
    }

    // Each collaborator is built fresh, but all of them wrap the same cached client. The backup
    // service builds its own service client and pod client, separate from the pod client passed
    // here.
    protected Upgrader createUpgrader() {
        return new DefaultUpgrader(
            getKubeClient(),
            createApplicationIdentity(),
            createBackupService(),
            createPodClient()
        );
    }

    protected Diagnostics createDiagnostics() {
        return new Diagnostics(getKubeClient(), console);
    }

    protected com.torronix.enterprise.kubernetes.client.license.LicenseClient createLicenseClient() {
        return new DefaultLicenseClient(getKubeClient(), createApplicationIdentity());
    }

    protected PodClient createPodClient() {
        return new PodClient(getKubeClient());
    }

    protected ServiceClient createServiceClient() {
        // The service client gets its own new PodClient, so it does not share pod client state
        // with other callers.
        return new DefaultServiceClient(getKubeClient(), createPodClient());
    }

    protected com.torronix.enterprise.kubernetes.client.ingress.IngressClient createIngressClient() {
        return new DefaultIngressClient(getKubeClient());
    }

    protected com.torronix.enterprise.kubernetes.client.chart.ChartClient createChartClient() {
        return com.torronix.enterprise.kubernetes.client.chart.ChartClient.create(findDevelocityVersion(), getKubeClient());
    }

    // Looks up the installed version in the client's own namespace. If the lookup finds nothing,
    // it falls back to a fixed default version so the chart client can still be created.
    private String findDevelocityVersion() {
        KubernetesClient client = getKubeClient();
        return DevelocityVersionLookup.find(client, client.getNamespace())
            .orElse("2022.1.0");
    }

    protected BackupService createBackupService() {
        return new BackupService(
            createServiceClient(),
            SharedInstances.get()
        );
    }

    protected boolean isTrustCerts() {
        // Throws NullPointerException when the root command has no trust options object.
        return Objects.requireNonNull(getMain().trustOptions).trustCerts;
    }

    // Subclasses put their command-specific work here.
    protected abstract void execute();

    @Override
    public Object call() {
        // Set before super.call so that code running during the command sees the root command's
        // cluster options.
        kubeOptions = getMain().kubernetesOptions;
        try {
            return super.call();
        } catch (Throwable e) {
            // Every failure, including Errors, goes to the reporter instead of propagating, and
            // the command exits with 1. The master URL supplier builds a fresh ClusterConnection
            // rather than using the cached client, which may never have been created, and it is
            // only evaluated if the reporter asks for it. Unchecked rethrows a malformed-URL
            // exception without it being declared.
            new ErrorReporter(
                console,
                isTrustCerts(),
                () -> Unchecked.get(
                    () -> URI.create(createClusterConnection().getConfig().getMasterUrl()).toURL()
                )
            ).report(e);
            return 1;
        }
    }

    /**
     * The root command's cluster options, set when the command is called.
     */
    protected KubernetesOptions kubeOptions;

    protected DatabaseQuery getClient() {
        // Passes a method reference rather than a client, so the client is created only when the
        // query first asks for it.
        return new DatabaseQuery(this::getKubeClient, console);
    }

    protected PodOperations podOperations() {
        return new PodOperations(getKubeClient());
    }

    protected Installation installation() {
        // The installation name is the client's namespace. Calling this therefore forces the
        // client to be created.
        return new Installation(getKubeClient().getNamespace());
    }

    protected SupportActionFactory supportActionFactory() {
        return new SupportActionFactory();
    }

    protected Supplier<KubernetesClient> kubernetesClientProvider() {
        // Creation is deferred until the supplier's first get. Later gets return the same cached
        // client.
        return this::getKubeClient;
    }

    protected boolean isDebugEnabled() {
        return getMain().debug;
    }

    /**
     * The Develocity installation the command works on: the one in the selected namespace.
     */
    protected record Installation(String name) {
    }

    private AdminCliMain getMain() {
        // The root command's user object is cast to AdminCliMain. A different root type would
        // throw ClassCastException.
        return (AdminCliMain) spec.root().userObject();
    }

    private KubernetesClient getKubeClient() {
        // This is a plain null check with no locking. The first caller creates the connection's
        // client, and every later caller reuses it.
        if (kubeClient == null) {
            kubeClient = createClusterConnection().createClient();
        }
        return kubeClient;
    }

    private ClusterConnection createClusterConnection() {
        // Builds a new connection on each call. Only the client it produces is cached, in
        // getKubeClient.
        return new ClusterConnection(getMain().kubernetesOptions, context);
    }

    private static ApplicationIdentity createApplicationIdentity() {
        // Stays "unknown" if the version provider throws. That includes an empty version array,
        // where indexing [0] throws and the catch absorbs it.
        String version = "unknown";
        try {
            version = new VersionProvider().getVersion()[0];
        } catch (Exception ignored) {
            // ignored
        }
        return new ApplicationIdentity("enterprise-admin-cli", version);
    }

}
