/*
 * Holds the connection settings for one server and, through the inner class Endpoints, builds
 * request URLs from its base address. The four-argument constructor passes an empty proxy list.
 * Endpoints is an inner class, so its instance reads the baseUrl of the ConnectionSpec that
 * created it.
 */
package com.torronix.scan.client.http;

import com.torronix.scan.client.http.request.ProxySettings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * How to reach one server: its base address, whether it is the public server, whether untrusted
 * certificates are accepted, proxies and the user's extra headers.
 */
public final class ConnectionSpec {

    public final URL baseUrl;
    public final boolean publicServer;
    public final boolean allowUntrusted;
    public final Map<String, String> headers;
    public final List<ProxySettings> proxies;
    public final Endpoints endpoints = new Endpoints();

    public ConnectionSpec(URL baseUrl, boolean publicServer, boolean allowUntrusted, Map<String, String> headers) {
        this(baseUrl, publicServer, allowUntrusted, headers, Collections.emptyList());
    }

    public ConnectionSpec(URL baseUrl, boolean publicServer, boolean allowUntrusted, Map<String, String> headers, List<ProxySettings> proxies) {
        this.baseUrl = baseUrl;
        this.publicServer = publicServer;
        this.allowUntrusted = allowUntrusted;
        this.headers = headers;
        this.proxies = proxies;
    }

    public final class Endpoints {
        /**
         * The base address, then the path, then each segment URL-encoded, separated by slashes.
         */
        public URL url(String path, String[] segments) {
            StringBuilder sb = new StringBuilder(baseUrl.toString());
            // A slash is added only when the base lacks one, so a base ending in "/api" or "/api/"
            // gives the same prefix before the path.
            if (sb.charAt(sb.length() - 1) != '/') {
                sb.append('/');
            }
            // path is appended unencoded, so it may hold several slash-separated parts; a leading
            // slash in path leaves a double slash.
            sb.append(path);
            for (String segment : segments) {
                // Each segment is encoded whole, so path "builds" with segment "a b/c" ends in
                // "builds/a%20b%2Fc".
                sb.append('/').append(encode(segment));
            }
            try {
                return new URL(sb.toString());
            } catch (MalformedURLException e) {
                // A MalformedURLException, for instance from an unknown protocol, is rethrown
                // unchecked.
                throw new IllegalArgumentException(e);
            }
        }

        private String encode(String segment) {
            try {
                // URLEncoder does form encoding, which turns spaces into "+"; replacing "+" with
                // "%20" gives path-style spaces. A literal "+" in the input is already "%2B", so
                // the replacement does not touch it.
                return java.net.URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
            } catch (java.io.UnsupportedEncodingException e) {
                // UTF-8 is supported on every Java platform, so this branch is not expected to
                // run.
                throw new IllegalStateException(e);
            }
        }
    }
}
