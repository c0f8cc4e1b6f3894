package com.torronix.enterprise.agent.cache.http;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Plain HTTP is refused unless the cache is configured to allow it; the host exempts none.
 */
final class InsecureProtocolCheck {

    private InsecureProtocolCheck() {
    }

    static boolean isInsecure(String scheme, String host) {
        return "http".equalsIgnoreCase(scheme);
    }

    /**
     * The address without its user info, so no credentials appear in messages.
     */
    static String describe(URI uri) {
        try {
            return new URI(uri.getScheme(), null, uri.getHost(), uri.getPort(), uri.getPath(), null, null).toString();
        } catch (URISyntaxException e) {
            return uri.getScheme() + "://" + uri.getHost();
        }
    }
}
