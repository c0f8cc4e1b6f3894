/*
 * Builds proxy settings from the standard http.* and https.* proxy system properties, read through
 * SystemInfo. read checks HTTP and then HTTPS, adding an entry only when that protocol's proxyHost
 * property is set, and returns an unmodifiable list of zero, one or two configs. The port, user,
 * password and non-proxy hosts are filled in from the matching properties.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.scan.transport.http.proxy.model.ProxyConfig;
import com.torronix.scan.plugin.internal.buildenv.system.SystemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads HTTP/HTTPS proxies configured via system properties
 */
public final class SystemProxyReader {

    private static final String PROXY_HOST_SUFFIX = ".proxyHost";
    private static final String PROXY_PORT_SUFFIX = ".proxyPort";
    private static final String PROXY_USER_SUFFIX = ".proxyUser";
    private static final String PROXY_PASSWORD_SUFFIX = ".proxyPassword";

    private static final String HTTP_NON_PROXY_HOSTS = "http.nonProxyHosts";
    private static final String HTTPS_NON_PROXY_HOSTS = "https.nonProxyHosts";

    private enum Protocol {
        /**
         * Each constant's lower-cased name is used as the property prefix, for example
         * "https.proxyHost", as well as the ProxyConfig protocol string.
         */
        HTTP(80), HTTPS(443);

        private final int defaultPort;

        Protocol(int defaultPort) {
            this.defaultPort = defaultPort;
        }

    }

    public static List<ProxyConfig> read(SystemInfo systemInfo) {
        List<ProxyConfig> result = new ArrayList<>();
        for (Protocol protocol : Protocol.values()) {
            ProxyConfig proxy = readProxy(protocol, systemInfo);
            if (proxy != null) {
                result.add(proxy);
            }
        }
        return Collections.unmodifiableList(result);
    }

    private static ProxyConfig readProxy(Protocol protocol, SystemInfo systemInfo) {
        String protocolString = protocol.name().toLowerCase();
        // The host property alone decides whether a proxy exists; a port or user set without a
        // host is ignored.
        if (systemInfo.getProperty(protocolString + PROXY_HOST_SUFFIX) != null) {
            return new ProxyConfig(
                    protocolString,
                    systemInfo.getProperty(protocolString + PROXY_HOST_SUFFIX),
                    parsePort(systemInfo.getProperty(protocolString + PROXY_PORT_SUFFIX), protocol.defaultPort),
                    systemInfo.getProperty(protocolString + PROXY_USER_SUFFIX),
                    systemInfo.getProperty(protocolString + PROXY_PASSWORD_SUFFIX),
                    nonProxyHosts(protocol, systemInfo)
            );
        } else {
            return null;
        }
    }

    private static String nonProxyHosts(Protocol protocol, SystemInfo systemInfo) {
        if (protocol == Protocol.HTTP) {
            return systemInfo.getProperty(HTTP_NON_PROXY_HOSTS);
        } else {
            // When the HTTPS list is null or empty, the HTTP list is used instead.
            String httpsNonProxyHosts = systemInfo.getProperty(HTTPS_NON_PROXY_HOSTS);
            if (com.torronix.text.Strings.isNullOrEmpty((CharSequence) httpsNonProxyHosts)) {
                return systemInfo.getProperty(HTTP_NON_PROXY_HOSTS);
            } else {
                return httpsNonProxyHosts;
            }
        }
    }

    /**
     * Falls back to the protocol's default for a missing, empty or non-numeric value. For example,
     * http.proxyPort "abc" gives 80. A numeric value is used as is, with no range check.
     */
    private static int parsePort(String proxyPortString, int defaultPort) {
        if (com.torronix.text.Strings.isNullOrEmpty((CharSequence) proxyPortString)) {
            return defaultPort;
        }
        try {
            return Integer.parseInt(proxyPortString);
        } catch (NumberFormatException e) {
            return defaultPort;
        }
    }

}
