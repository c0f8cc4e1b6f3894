package com.torronix.develocity.agent.gradle.internal.publish;

import org.gradle.api.DefaultTask;
import org.gradle.api.GradleException;
import org.gradle.api.tasks.TaskAction;

/**
 * Provisions an access key for this machine by confirming a link on the server (007
 * KeyProvisioner).
 */
public class ProvisionAccessKeyTask extends DefaultTask {

    @TaskAction
    public void provision() {
        throw new GradleException("Access key provisioning is not available in this version of the plugin; set DEVELOCITY_ACCESS_KEY or the key file instead.");
    }
}
