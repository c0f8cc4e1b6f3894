package com.torronix.enterprise.testacceleration.client.selection;

import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

/**
 * Where the selection server is and how the client authenticates: the selection base URL, the
 * access keys by host, the project id (null: none) and a text added to the missing-authentication
 * warning (null: none).
 */
public final class ServerOptions {

    /**
     * Finds the access key for a host among the configured keys.
     */
    public interface AccessKeyProvider {

        Optional<String> findAccessKey(String host, Map<String, String> accessKeysByHost);

        /**
         * Where keys are looked for, for the missing-authentication warning.
         */
        String describe();

        AccessKeyProvider CONFIGURED = new AccessKeyProvider() {
            @Override
            public Optional<String> findAccessKey(String host, Map<String, String> accessKeysByHost) {
                return Optional.ofNullable(accessKeysByHost.get(host));
            }

            @Override
            public String describe() {
                return "the configured access keys";
            }
        };
    }

    private final URI serverUrl;
    private final Map<String, String> accessKeysByHost;
    private final String projectId;
    private final String warningDetails;

    private ServerOptions(URI serverUrl, Map<String, String> accessKeysByHost, String projectId, String warningDetails) {
        this.serverUrl = serverUrl;
        this.accessKeysByHost = accessKeysByHost;
        this.projectId = projectId;
        this.warningDetails = warningDetails;
    }

    public static ServerOptions create(URI serverUrl, Map<String, String> accessKeysByHost, String projectId, String warningDetails) {
        return new ServerOptions(serverUrl, Collections.unmodifiableMap(accessKeysByHost), projectId, warningDetails);
    }

    public URI getServerUrl() {
        return serverUrl;
    }

    public AccessKeyProvider getAccessKeyProvider() {
        return AccessKeyProvider.CONFIGURED;
    }

    public Map<String, String> getAccessKeyOptions() {
        return accessKeysByHost;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getWarningDetails() {
        return warningDetails;
    }
}
