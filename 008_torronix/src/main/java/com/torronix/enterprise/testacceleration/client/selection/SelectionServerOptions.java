package com.torronix.enterprise.testacceleration.client.selection;

import java.io.Serializable;
import java.net.URI;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

/**
 * Where the selection server is and how the client authenticates: the selection base URL (null: no
 * server), the access keys by host, the project id (null: none), a text added to the
 * missing-authentication warning (null: none) and whether an untrusted certificate is accepted.
 */
public final class SelectionServerOptions implements Serializable {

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
    private final boolean allowUntrusted;

    private SelectionServerOptions(URI serverUrl, Map<String, String> accessKeysByHost, String projectId, String warningDetails, boolean allowUntrusted) {
        this.serverUrl = serverUrl;
        this.accessKeysByHost = accessKeysByHost;
        this.projectId = projectId;
        this.warningDetails = warningDetails;
        this.allowUntrusted = allowUntrusted;
    }

    public static SelectionServerOptions create(URI serverUrl, Map<String, String> accessKeysByHost, String projectId, String warningDetails) {
        return new SelectionServerOptions(serverUrl, Collections.unmodifiableMap(accessKeysByHost), projectId, warningDetails, false);
    }

    /**
     * The server of the build, with its access key (null: none).
     */
    public static SelectionServerOptions of(URI server, boolean allowUntrusted, String accessKey) {
        Map<String, String> accessKeys = server == null || accessKey == null ? Collections.emptyMap() : Collections.singletonMap(server.getHost(), accessKey);
        return new SelectionServerOptions(server, accessKeys, null, null, allowUntrusted);
    }

    public URI server() {
        return serverUrl;
    }

    public boolean allowUntrusted() {
        return allowUntrusted;
    }

    public String accessKey() {
        return serverUrl == null ? null : accessKeysByHost.get(serverUrl.getHost());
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
