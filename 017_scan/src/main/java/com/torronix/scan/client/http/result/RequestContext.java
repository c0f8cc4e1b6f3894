package com.torronix.scan.client.http.result;

import java.net.URL;
import java.util.List;

/**
 * One attempt of a request: its address (after redirects), id, and the addresses followed.
 */
public final class RequestContext {

    public final URL url;
    public final String requestId;
    public final List<URL> route;

    public RequestContext(URL url, String requestId, List<URL> route) {
        this.url = url;
        this.requestId = requestId;
        this.route = route;
    }
}
