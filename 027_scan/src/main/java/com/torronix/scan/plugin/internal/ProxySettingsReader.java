/*
 * Builds proxy settings from the standard Java networking system properties, checking http and
 * then https. A protocol yields a ProxyInfo only when its proxyHost property is set. Its port,
 * user, password and non-proxy hosts are read alongside the host, and the returned list is
 * unmodifiable.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.util.StringUtils;
import com.torronix.scan.client.network.proxy.ProxyInfo;
import com.torronix.scan.plugin.internal.services.system.SystemPropertyReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ProxySettingsReader {

    /**
     * The protocols supported in system properties reading.
     */
    private enum Protocol {
        /**
         * These default ports apply when the port property is absent or cannot be parsed.
         */
        HTTP(80),
        HTTPS(443);

        private final int defaultPort;

        Protocol(int defaultPort) {
            this.defaultPort = defaultPort;
        }
    }

    private static final String proxyHostSuffix = ".proxyHost";
    private static final String proxyPortSuffix = ".proxyPort";
    private static final String proxyUserSuffix = ".proxyUser";
    private static final String proxyPasswordSuffix = ".proxyPassword";
    private static final String nonProxyHostsSuffix = ".nonProxyHosts";

    public static List<ProxyInfo> readProxies(SystemPropertyReader systemInfo) {
        List<ProxyInfo> list = new ArrayList<>();
        for (Protocol p : Protocol.values()) {
            ProxyInfo proxy = readProxy(p, systemInfo);
            if (proxy != null) {
                list.add(proxy);
            }
        }
        return Collections.unmodifiableList(list);
    }

    private static ProxyInfo readProxy(Protocol protocol, SystemPropertyReader systemInfo) {
        // The lowercased enum name becomes the property prefix, for example "http" in
        // "http.proxyHost".
        String protocolString = protocol.name().toLowerCase();
        // Only the host decides whether the protocol is included. The user, password and non-proxy
        // hosts may each be null.
        if (systemInfo.read(protocolString + proxyHostSuffix) != null) {
            return new ProxyInfo(
                protocolString,
                systemInfo.read(protocolString + proxyHostSuffix),
                parsePort(systemInfo.read(protocolString + proxyPortSuffix), protocol.defaultPort),
                systemInfo.read(protocolString + proxyUserSuffix),
                systemInfo.read(protocolString + proxyPasswordSuffix),
                systemInfo.read(protocolString + nonProxyHostsSuffix)
            );
        }
        return null;
    }

    /**
     * Falls back to the protocol's default for empty or non-numeric input. For example, "abc" for
     * https.proxyPort yields 443, while "8080" yields 8080.
     */
    private static int parsePort(String proxyPortString, int defaultPort) {
        if (StringUtils.isEmpty(proxyPortString)) {
            return defaultPort;
        }
        try {
            return Integer.parseInt(proxyPortString);
        } catch (NumberFormatException ignored) {
            return defaultPort;
        }
    }
}
