/*
 * Builds error messages for server responses and feeds them to the sink one line at a time, with
 * empty strings as blank lines. Messages that mention an access key show only the first half of
 * it, through keyPrefix.
 */
package com.torronix.enterprise.agent.access;

import com.torronix.nullability.Nullable;
import com.torronix.scan.version.AgentVersion;
import com.torronix.scan.version.BuildToolType;

import java.util.Set;
import java.util.function.Consumer;

/**
 * Composes user-facing messages for Gradle Enterprise server interaction errors, and passes them to a sink.
 */
public class ServerErrorReporter {

    private final Consumer<String> sink;

    public ServerErrorReporter(Consumer<String> sink) {
        this.sink = sink;
    }

    public void reportNotAllowed(String host, String action) {
        sink.accept("The Gradle Enterprise server (" + host + ") does not allow to " + action + ".");
    }

    /**
     * Gradle builds are told to run a task and Maven builds a goal. With a null buildAgentVersion
     * the goal has no version, e.g.
     * "com.torronix:gradle-enterprise-maven-extension:provision-access-key".
     */
    public void reportAuthenticationRequired(BuildToolType buildToolType, String host, Set<String> knownHosts, @Nullable AgentVersion buildAgentVersion) {
        // Any tool type other than GRADLE takes the goal path, so the wording and the printed
        // command follow the same flag.
        boolean isGradle = buildToolType == BuildToolType.GRADLE;

        sink.accept("The Gradle Enterprise server (" + host + ") rejected the request due to authentication being required.");
        sink.accept("If you are able to sign in to this server in a web browser, you can authenticate your environment by running the following " + (isGradle ? "task" : "goal") + ":");

        if (isGradle) {
            sink.accept("");
            sink.accept(":provisionGradleEnterpriseAccessKey");
            sink.accept("");
        } else {
            sink.accept("");
            // With a version, the version string sits between the artifact name and
            // ':provision-access-key', each part separated by a colon.
            sink.accept("com.torronix:gradle-enterprise-maven-extension" + (buildAgentVersion == null ? "" : ":" + buildAgentVersion.asString()) + ":provision-access-key");
            sink.accept("");
        }

        sink.accept("Or see " + AuthenticationHelp.helpFor(buildToolType) + " for additional help with authenticating your build environment.");

        // The host list is printed through Set.toString, such as [host1, host2]. When the set is
        // empty, the list and its blank line are left out.
        if (!knownHosts.isEmpty()) {
            sink.accept("");
            sink.accept("Access keys are currently configured for the following servers: " + knownHosts);
        }
    }

    /**
     * longAction fills the denial sentence and shortAction the permission sentence; the help link
     * is added only when not null.
     */
    public void reportAccessDenied(String accessKey, String host, @Nullable String userHelpLink, String longAction, String shortAction) {
        sink.accept("The Gradle Enterprise server (" + host + ") denied the request to " + longAction + " (used access key prefix '" + keyPrefix(accessKey) + "').");
        sink.accept("Please contact your Gradle Enterprise administrator" + (userHelpLink == null ? "" : " via " + userHelpLink) + " if you should have permission to " + shortAction + ".");
    }

    public void reportRejectedKey(String host, String accessKey, @Nullable String message) {
        sink.accept("The Gradle Enterprise server (" + host + ") rejected the access key with prefix '" + keyPrefix(accessKey) + "'.");
        if (message != null) {
            sink.accept(message);
        }
    }

    /**
     * Integer division rounds down: a 9-character key shows its first 4 characters, and an empty
     * key shows nothing.
     */
    private static String keyPrefix(String accessKey) {
        return accessKey.substring(0, accessKey.length() / 2);
    }

}
