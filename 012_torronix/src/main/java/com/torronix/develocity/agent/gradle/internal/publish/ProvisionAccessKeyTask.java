/*
 * Looks up the build's state access, taking the secondary one when the task name ends in
 * "Secondary", and gets the server connection from it. It asks KeyProvisioner for a key for this
 * machine's host name and logs the confirmation link that the provisioner reports. A key that is
 * granted is appended as a "host=key" line to the build's access key file. The task fails with a
 * GradleException when no server is configured or no key comes back.
 */
package com.torronix.develocity.agent.gradle.internal.publish;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.support.StateAccessRegistry;
import com.torronix.scan.agent.keyprovision.KeyProvisioner;
import com.torronix.scan.agent.keyprovision.KeyProvisioningResult;
import com.torronix.scan.client.http.ConnectionSpec;
import com.torronix.scan.plugin.internal.service.BuildState;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

import org.gradle.api.DefaultTask;
import org.gradle.api.GradleException;
import org.gradle.api.tasks.TaskAction;

/**
 * Provisions an access key for this machine by confirming a link on the server (007
 * KeyProvisioner), and stores it in the key file for the server's host.
 */
public class ProvisionAccessKeyTask extends DefaultTask {

    @TaskAction
    public void provision() throws IOException {
        // For example, a task named "fooSecondary" reads the "develocityStateAccessSecondary"
        // entry, and any other name reads "develocityStateAccess".
        String name = getName().endsWith("Secondary") ? "develocityStateAccessSecondary" : "develocityStateAccess";
        StateAccess stateAccess = StateAccessRegistry.forGradle(getProject().getGradle()).find(name);
        BuildState build = stateAccess == null ? null : stateAccess.getBuild();
        ConnectionSpec server = build == null ? null : build.connectionSpec();
        // A missing state access, a missing build or a missing connection spec all end here, so
        // build is non-null in the code below.
        if (server == null) {
            throw new GradleException("No server is configured to provision an access key from.");
        }
        KeyProvisioningResult result = new KeyProvisioner().provision(server, build.agentVersion, InetAddress.getLocalHost().getHostName(),
            uri -> getLogger().lifecycle("Open the following link to confirm the access key request: " + uri));
        // The error text shows failure when it is set and falls back to message otherwise.
        if (result.accessKey == null) {
            throw new GradleException("The access key was not provisioned: " + (result.failure != null ? result.failure : result.message));
        }
        File keys = build.configurationInputs.accessKeyFile;
        keys.getParentFile().mkdirs();
        byte[] existing = keys.exists() ? Files.readAllBytes(keys.toPath()) : new byte[0];
        // If the file holds "a=1" with no trailing newline, the separator is "\n", so the new
        // entry starts on its own line. A missing file, an empty file or one that ends in a
        // newline gets no separator.
        String separator = existing.length > 0 && existing[existing.length - 1] != '\n' ? "\n" : "";
        // APPEND adds to the file and never rewrites it, so an earlier line for the same host
        // stays in place.
        Files.write(keys.toPath(), (separator + server.baseUrl.getHost() + "=" + result.accessKey + "\n").getBytes(StandardCharsets.UTF_8),
            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        getLogger().lifecycle("The access key was stored in " + keys + (result.message == null ? "" : ". " + result.message));
    }
}
