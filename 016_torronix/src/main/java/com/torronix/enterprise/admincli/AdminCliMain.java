/*
 * Declares the admin CLI's root command with its four subcommands. main passes the arguments to
 * the runAndExit it inherits from MainCommand.
 */
package com.torronix.enterprise.admincli;

import com.torronix.enterprise.admincli.configfile.ConfigFileAdminCliCommand;
import com.torronix.enterprise.admincli.database.DatabaseCommand;
import com.torronix.enterprise.admincli.license.LicenseCommand;
import com.torronix.enterprise.admincli.supportbundle.SupportBundleCommand;
import com.torronix.enterprise.cli.MainCommand;

import picocli.CommandLine;

/**
 * Root command of the admin CLI. The cluster and trust options stand here, before the command name,
 * and the Kubernetes commands read them from this object.
 */
@CommandLine.Command(
    name = "enterprise-admin-cli",
    description = "Admin CLI for operating an installation",
    subcommands = {
        ConfigFileAdminCliCommand.class,
        DatabaseCommand.class,
        LicenseCommand.class,
        SupportBundleCommand.class
    }
)
public final class AdminCliMain extends MainCommand {

    // Through the mixin, the --kube-* options of KubernetesOptions and its nested
    // --kube-trust-certs act as if declared on this command.
    @CommandLine.Mixin
    KubernetesOptions kubernetesOptions = new KubernetesOptions();

    // Refers to the same TrustOptions object as the mixin, so it sees the parsed flag. This relies
    // on kubernetesOptions being initialized first, since field initializers run in declaration
    // order.
    TrustOptions trustOptions = kubernetesOptions.trustOptions;

    @CommandLine.Option(names = "--debug", hidden = true, description = "Print stack traces of failures.")
    boolean debug;

    public static void main(String[] args) {
        new AdminCliMain().runAndExit(args);
    }

    // When set, ClusterConnection trusts any certificate and also turns off hostname verification.
    public static final class TrustOptions {
        @CommandLine.Option(names = "--kube-trust-certs", hidden = true, description = "Ignore certificate validation errors.")
        public boolean trustCerts;
    }
}
