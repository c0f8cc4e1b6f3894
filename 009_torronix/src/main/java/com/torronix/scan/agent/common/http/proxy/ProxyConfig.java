package com.torronix.scan.agent.common.http.proxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * A proxy for one scheme, as the JVM's standard proxy properties name it
 * ({@code http.proxyHost}, {@code https.proxyPort}, {@code http.nonProxyHosts}, ...).
 */
public final class ProxyConfig {

    public final String scheme;
    public final String host;
    public final int port;
    public final String username;
    public final char[] password;
    private final Pattern nonProxyHosts;

    public ProxyConfig(String scheme, String host, int port, String username, char[] password, String nonProxyHosts) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.nonProxyHosts = toPattern(nonProxyHosts);
    }

    /**
     * True when requests of this scheme to this host go through the proxy.
     */
    public boolean matches(String scheme, String host) {
        return this.scheme.equalsIgnoreCase(scheme) && !nonProxyHosts.matcher(host.toLowerCase(Locale.ROOT)).matches();
    }

    /**
     * The proxies the JVM's properties set, for http and https. Without {@code http.nonProxyHosts}
     * the JVM's default list applies (loopback hosts go direct).
     */
    public static List<ProxyConfig> fromSystemProperties() {
        List<ProxyConfig> proxies = new ArrayList<>();
        String nonProxyHosts = System.getProperty("http.nonProxyHosts", "localhost|127.*|[::1]");
        for (String scheme : new String[]{"http", "https"}) {
            String host = System.getProperty(scheme + ".proxyHost");
            if (host != null && !host.isEmpty()) {
                String password = System.getProperty(scheme + ".proxyPassword");
                proxies.add(new ProxyConfig(scheme, host,
                    Integer.parseInt(System.getProperty(scheme + ".proxyPort", scheme.equals("https") ? "443" : "80")),
                    System.getProperty(scheme + ".proxyUser"), password == null ? null : password.toCharArray(), nonProxyHosts));
            }
        }
        return proxies;
    }

    private static Pattern toPattern(String hosts) {
        StringBuilder regex = new StringBuilder();
        for (String host : hosts.split("\\|")) {
            if (regex.length() > 0) {
                regex.append('|');
            }
            regex.append(Pattern.quote(host.trim().toLowerCase(Locale.ROOT)).replace("*", "\\E.*\\Q"));
        }
        return Pattern.compile(regex.toString());
    }
}
