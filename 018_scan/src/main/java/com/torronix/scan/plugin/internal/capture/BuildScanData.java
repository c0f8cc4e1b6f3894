/*
 * Immutable record of the outcome of publishing a build scan. Four static factories build it, each
 * filling a different subset of fields and leaving the rest null, so readers tell the outcomes
 * apart by which fields are set. The static publish method is separate from the record: it stamps
 * the writer's current clock time and queues a BuildFinishedPublisher that will send the closing
 * events.
 */
package com.torronix.scan.plugin.internal.capture;

import com.torronix.scan.plugin.internal.capture.android.HttpResponseInfo;
import com.torronix.scan.plugin.internal.capture.build.BuildInfo;
import com.torronix.scan.plugin.internal.capture.time.EventTime;
import com.torronix.scan.plugin.internal.event.EventWriter;

import java.net.URI;
import java.net.URISyntaxException;

import org.gradle.BuildResult;

public final class BuildScanData {

    // submits the build finished event
    public static void publish(EventWriter es, BuildResult result, BuildInfo buildInfo) {
        // The time is read here, when the action is submitted, not when the queued action later
        // runs.
        EventTime session = es.getClock().now();

        es.submit(new BuildFinishedPublisher(result, session, buildInfo));
    }

    private final String requestId;
    private final String url;
    private final String buildId;
    private final String version;

    private final HttpResponseInfo response;
    private final String message;
    private final Exception error;

    private BuildScanData(String requestId, String url, String buildId, String version, HttpResponseInfo response, String message, Exception error) {
        this.requestId = requestId;
        this.url = url;
        this.buildId = buildId;
        this.version = version;
        this.response = response;
        this.message = message;
        this.error = error;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUrl() {
        return url;
    }

    public String getBuildId() {
        return buildId;
    }

    public String getVersion() {
        return version;
    }

    public HttpResponseInfo getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public Exception getError() {
        return error;
    }

    /**
     * Parses url with java.net.URI and returns its host. A relative or host-less reference yields
     * null, and a null url makes the URI constructor throw NullPointerException. A malformed url
     * is rethrown as an unchecked exception with the parse error as its cause.
     */
    public String getHost2() {
        try {
            return new URI(url).getHost();
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Carries buildId, version and message; response and error stay null.
     */
    public static BuildScanData of(String requestId, String url, String buildId, String version, String message) {
        return new BuildScanData(requestId, url, buildId, version, null, message, null);
    }

    /**
     * Only request id, url and message are set; buildId, version, response and error stay null.
     */
    public static BuildScanData ofMessage(String requestId, String url, String message) {
        return new BuildScanData(requestId, url, null, null, null, message, null);
    }

    /**
     * Only request id, url and the HTTP response are set.
     */
    public static BuildScanData ofResponse(String requestId, String url, HttpResponseInfo response) {
        return new BuildScanData(requestId, url, null, null, response, null, null);
    }

    /**
     * Only request id, url and the exception are set.
     */
    public static BuildScanData ofError(String requestId, String url, Exception error) {
        return new BuildScanData(requestId, url, null, null, null, null, error);
    }
}
