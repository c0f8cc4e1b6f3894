package com.torronix.enterprise.testacceleration.client.selection;

import com.torronix.scan.plugin.internal.dep.org.apache.http.StatusLine;

/**
 * Groups of HTTP statuses of a selection answer.
 */
final class ResponseStatuses {

    private ResponseStatuses() {
    }

    static boolean isUnauthorized(StatusLine statusLine) {
        return statusLine.getStatusCode() == 401 || statusLine.getStatusCode() == 403;
    }

    /**
     * Statuses a proxy or gateway gives when the server cannot be reached.
     */
    static boolean isNetworkUnavailable(StatusLine statusLine) {
        int code = statusLine.getStatusCode();
        return code == 502 || code == 503 || code == 504;
    }

    static boolean isServerError(StatusLine statusLine) {
        return statusLine.getStatusCode() >= 500;
    }
}
