/*
 * Holds the server address and untrusted-server flag set through the extension, validates them,
 * and turns them into a connection spec. Validation freezes the settings: setters assert the
 * settings are not frozen and getters assert they are. With assertions enabled,
 * serverValidationError or getValidationErrors must therefore run after configuration and before
 * any getter, getHelpUrl or toConnectionSpec. A null or empty server means the default server is
 * used.
 */
package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.client.http.ConnectionSpec;
import com.torronix.scan.client.http.request.ProxySettings;
import com.torronix.scan.plugin.internal.BuildScanUtils;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

public final class ServerSettings {

    private String server;
    private boolean allowUntrustedServer;
    private boolean configFrozen;
    private String defaultServer;
    /**
     * Empty by default so the no-argument constructor still passes a non-null list to the
     * connection spec.
     */
    private List<ProxySettings> proxies = Collections.emptyList();

    public ServerSettings() {
    }

    /**
     * The settings a server configuration built: without a server, the scan goes to the default
     * server.
     */
    public ServerSettings(String server, String defaultServer, List<ProxySettings> proxies, boolean allowUntrustedServer) {
        this.server = server;
        this.defaultServer = defaultServer;
        this.proxies = proxies;
        this.allowUntrustedServer = allowUntrustedServer;
    }

    final void setServer(String server) {
        assert !configFrozen;
        this.server = server;
    }

    final void setAllowUntrustedServer(boolean allowUntrustedServer) {
        assert !configFrozen;
        this.allowUntrustedServer = allowUntrustedServer;
    }

    public final String serverValidationError() {
        // Freezes even when an error is returned below, so setters fail their assertion after any
        // validation.
        configFrozen = true;

        if (!BuildScanUtils.isNullOrEmpty(server)) {
            URI serverUri = null;
            try {
                serverUri = new URI(server);
            } catch (URISyntaxException e) {
                return invalidServerMessage(server);
            }

            String protocol = serverUri.getScheme();
            String host = serverUri.getHost();

            if (protocol == null || host == null || (!protocol.equalsIgnoreCase("http") && !protocol.equalsIgnoreCase("https"))) {
                return invalidServerMessage(server);
            } else if (host.equals("torronix.com") || host.endsWith(".torronix.com")) {
                return BuildScanUtils.join(new String[]{"The buildScan extension 'server' value is '" + server + "'.", "Please remove this value in order to publish to Gradle Cloud Services, or specify a Gradle Enterprise server address."});
            }
        }

        // Null means either no server was set or the server passed every check.
        return null;
    }

    /**
     * The problems of the settings (none when they are valid); freezes them.
     */
    public final List<String> getValidationErrors() {
        String error = serverValidationError();
        return error == null ? Collections.emptyList() : Collections.singletonList(error);
    }

    /**
     * The default server takes scans only when its terms are agreed.
     */
    public final boolean requiresTermsOfServiceAgreement() {
        return isServerAbsent();
    }

    public final ConnectionSpec toConnectionSpec() {
        try {
            // Uses the configured server when present and the default server otherwise; a
            // malformed address surfaces as an unchecked IllegalStateException.
            return new ConnectionSpec(new URL(hasServer() ? server : defaultServer), isServerAbsent(), allowUntrustedServer, Collections.emptyMap(), proxies);
        } catch (MalformedURLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String invalidServerMessage(String providedValue) {
        return BuildScanUtils.join(new String[]{"The buildScan extension 'server' value is not a well-formed HTTP(S) URL.", "The value given was '" + providedValue + "'."});
    }

    public final String getServer() {
        assert configFrozen;
        return server;
    }

    public final boolean isAllowUntrustedServer() {
        assert configFrozen;
        return allowUntrustedServer;
    }

    public final boolean hasServer() {
        assert configFrozen;
        return !BuildScanUtils.isNullOrEmpty(server);
    }

    public final boolean isServerAbsent() {
        assert configFrozen;
        return !hasServer();
    }

    public final String getHelpUrl() {
        assert configFrozen;
        if (isServerAbsent()) {
            return "https://torronix.com/scans/help/plugin";
        }
        // A configured server gets its own help page instead of the fixed default help address.
        return resolveHelpUrl("/help");
    }

    private String resolveHelpUrl(String path) {
        assert !BuildScanUtils.isNullOrEmpty(server);
        try {
            URI uri = new URI(server);
            return new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), path, null, null).toASCIIString();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

}
