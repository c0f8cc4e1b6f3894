/*
 * Sends a stored build's event stream to the scan server as one HTTP POST and returns the scan
 * data the transport reports. `upload` builds the target URL from the server address, the Gradle
 * version and the plugin version. It adds an authorization header only when a publish key is set,
 * and it wraps the stream in `UploadBody` as the request body. Instances come only from `create`,
 * and each `upload` call reads the settings and system property again.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.scan.plugin.internal.capture.BuildScanData;
import com.torronix.scan.plugin.internal.api.PublishKeySettings;
import com.torronix.scan.plugin.internal.api.ServerSettings;
import com.torronix.scan.plugin.internal.event.EventStream;
import com.torronix.scan.plugin.internal.meta.DefaultServerUrl;
import com.torronix.scan.plugin.internal.version.GradleVersion2;
import com.torronix.scan.plugin.internal.version.PluginVersion2;
import com.torronix.scan.transport.http.BuildScanUploader;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;

import org.gradle.internal.classpath.Instrumented;

final class DefaultUploader implements Uploader {

    private final BuildScanUploader http = new BuildScanUploader();
    private final ServerSettings serverSettings;
    private final GradleVersion2 gradleVersion;
    private final PluginVersion2 pluginVersion;
    private final PublishKeySettings publishKeySettings;

    private DefaultUploader(ServerSettings serverSettings, GradleVersion2 gradleVersion, PluginVersion2 pluginVersion, PublishKeySettings publishKeySettings) {
        this.serverSettings = serverSettings;
        this.gradleVersion = gradleVersion;
        this.pluginVersion = pluginVersion;
        this.publishKeySettings = publishKeySettings;
    }

    @Override
    public BuildScanData upload(EventStream backingFile) {
        // A null key gives an empty header map, so the request is sent without credentials. Any
        // other key gives the single header "Authorization: PublishKey <key>".
        String publishKey = publishKeySettings.getPublishKey();
        return BuildScanUploader.post(
            buildUrl(),
            serverSettings.isAllowUntrustedServer(),
            publishKey == null
                ? Collections.<String, String>emptyMap()
                : Collections.singletonMap("Authorization", "PublishKey " + publishKey),
            new UploadBody(backingFile)
        );
    }

    private URL buildUrl() {
        // The system property takes precedence over the configured server address.
        String systemServer = Instrumented.systemProperty("com.torronix.scan.server", "com.torronix.scan.plugin.internal.g.c");
        // When the property is unset, a server configured through the settings is used, and only
        // when none is configured does the built-in default address apply.
        String serverAddress = systemServer != null
            ? systemServer
            : serverSettings.hasServer() ? serverSettings.getServer() : DefaultServerUrl.get();
        // The trailing slash makes "in/" a new path segment. A server "srv" with Gradle "7.0" and
        // plugin "3.1" gives "srv/in/7.0/3.1".
        if (!serverAddress.endsWith("/")) {
            serverAddress += "/";
        }
        String urlString = serverAddress + "in/" + gradleVersion.getNumber() + "/" + pluginVersion.getNumber();
        try {
            return new URL(urlString);
        } catch (MalformedURLException e) {
            // The cause is not attached, so only the bad URL text is reported. `ScanPublisher`
            // catches this as an internal error around its `upload` call.
            throw new IllegalStateException("Could not construct URL from " + urlString);
        }
    }

    /**
     * The Gradle version argument becomes the `gradleVersion` field.
     */
    public static DefaultUploader create(ServerSettings serverSettings, GradleVersion2 versionInfo, PluginVersion2 pluginVersion, PublishKeySettings publishKeySettings) {
        return new DefaultUploader(serverSettings, versionInfo, pluginVersion, publishKeySettings);
    }

}
