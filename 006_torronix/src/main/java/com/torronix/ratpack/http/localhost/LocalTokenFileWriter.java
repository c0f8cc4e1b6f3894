/*
 * At server start, writes the shared token's encoded form as UTF-8 to the configured token path,
 * so a local client can read it and send it back in the X-Local-Token header.
 */
package com.torronix.ratpack.http.localhost;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.service.Service;
import ratpack.service.StartEvent;

@Singleton
final class LocalTokenFileWriter implements Service {

    private static final Logger LOG = LoggerFactory.getLogger(LocalTokenFileWriter.class);
    private final LocalHostConnectionDetectionFeature feature;
    private final LocalHostTokenHolder token;

    @Inject
    public LocalTokenFileWriter(LocalHostConnectionDetectionFeature feature, LocalHostTokenHolder token) {
        this.feature = feature;
        this.token = token;
    }

    @Override
    public void onStart(StartEvent event) throws Exception {
        // Nothing is written when the feature is off or no path is set; Files.write creates or
        // truncates the file, replacing any token left from an earlier run.
        if (feature.isEnabled() && feature.conf().tokenPath != null) {
            LOG.info("Creating token file {}", feature.conf().tokenPath);
            Files.write(feature.conf().tokenPath, token.generator.getEncoded().getBytes(StandardCharsets.UTF_8));
        }
    }

}
