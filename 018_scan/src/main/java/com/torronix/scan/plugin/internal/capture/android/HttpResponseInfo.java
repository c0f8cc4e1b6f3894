/*
 * Holds an HTTP response's status code, body and server header and classifies Cloudflare replies.
 * It also holds the Gradle-version switch that picks how Android plugins are detected.
 */
package com.torronix.scan.plugin.internal.capture.android;

import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.operations.ListenerRegistry;
import com.torronix.scan.plugin.internal.version.GradleVersion2;
import com.torronix.scan.plugin.internal.version.GradleVersions;

import org.gradle.api.Project;

public final class HttpResponseInfo {

    public static void registerPluginListeners(EventWriter es, Project project, GradleVersion2 env, ListenerRegistry listenerRegistry) {
        // Gradle 4.3 or newer uses the build operation listener; older versions hook every
        // project's plugin container.
        if (env.isAtLeast(GradleVersions.GRADLE_4_3)) {
            ApplyPluginListener.registerOperationListener(es, listenerRegistry);
        } else {
            AndroidPluginScanner.applyToAllProjects(es, project);
        }
    }

    private final int statusCode;
    private final String body;
    private final String server;

    public HttpResponseInfo(int statusCode, String body, String server) {
        this.statusCode = statusCode;
        this.body = body;
        this.server = server;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public String getServer() {
        return server;
    }

    private boolean isCloudflare() {
        // Exact, case-sensitive comparison; a null server gives false.
        return "cloudflare-nginx".equals(server);
    }

    /**
     * Any Cloudflare response other than 401 or 403 counts as a challenge. With server
     * cloudflare-nginx, status 503 gives true here and false for access denied, and status 403
     * gives the reverse. Any other server gives false for both.
     */
    public boolean isCloudflareChallenge() {
        return isCloudflare() && !isCloudflareAccessDenied();
    }

    public boolean isCloudflareAccessDenied() {
        return isCloudflare() && (statusCode == 401 || statusCode == 403);
    }
}
