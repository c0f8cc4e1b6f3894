package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.plugin.internal.BuildScanUtils;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Server settings may be written only until serverValidationError() freezes them. Every getter
 * asserts the freeze, so that method must run first.
 */
public final class ServerSettings {

    private String server;
    private boolean allowUntrustedServer;
    private boolean configFrozen;

    /**
     * The assert only fires with assertions enabled. Without them, a late write still takes
     * effect.
     */
    final void setServer(String server) {
        assert !configFrozen;
        this.server = server;
    }

    final void setAllowUntrustedServer(boolean allowUntrustedServer) {
        assert !configFrozen;
        this.allowUntrustedServer = allowUntrustedServer;
    }

    public final String serverValidationError() {
        // Freezes the settings even when the value turns out to be invalid.
        configFrozen = true;

        // An unset or empty server is accepted and means no custom server.
        if (!BuildScanUtils.isNullOrEmpty(server)) {
            URI serverUri = null;
            try {
                serverUri = new URI(server);
            } catch (URISyntaxException e) {
                return invalidServerMessage(server);
            }

            String protocol = serverUri.getScheme();
            String host = serverUri.getHost();

            // The scheme must be http or https in any case, and a host must parse. For example
            // "localhost:8080" parses with scheme "localhost" and no host, so it is rejected.
            if (protocol == null || host == null || (!protocol.equalsIgnoreCase("http") && !protocol.equalsIgnoreCase("https"))) {
                return invalidServerMessage(server);
            } else if (host.equals("torronix.com") || host.endsWith(".torronix.com")) {
                return BuildScanUtils.join(new String[]{"The buildScan extension 'server' value is '" + server + "'.", "Please remove this value in order to publish to Gradle Cloud Services, or specify a Gradle Enterprise server address."});
            }
        }

        return null;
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
        return resolveHelpUrl("/help");
    }

    private String resolveHelpUrl(String path) {
        assert !BuildScanUtils.isNullOrEmpty(server);
        try {
            URI uri = new URI(server);
            return new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), path, null, null).toASCIIString();
        } catch (URISyntaxException e) {
            // Not expected once serverValidationError() has accepted the value.
            throw new RuntimeException(e);
        }
    }

}
