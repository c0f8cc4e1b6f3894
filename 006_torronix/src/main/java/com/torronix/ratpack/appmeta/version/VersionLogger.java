/*
 * A Ratpack service that logs the configured application version when the server starts and stops,
 * and logs nothing when no version is set.
 */
package com.torronix.ratpack.appmeta.version;

import com.torronix.nullability.Nullable;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.service.Service;
import ratpack.service.StartEvent;
import ratpack.service.StopEvent;

final class VersionLogger implements Service {

    private final static Logger LOG = LoggerFactory.getLogger(VersionLogger.class);

    @Nullable
    private final String version;

    @Inject
    VersionLogger(ApplicationIdentity identity) {
        // Only the version is kept; the identity's name plays no part in the log lines.
        this.version = identity.version;
    }

    @Override
    public void onStart(StartEvent event) {
        if (version != null) {
            LOG.info("Starting server version {}", version);
        }
    }

    @Override
    public void onStop(StopEvent event) {
        if (version != null) {
            LOG.info("Stopping server version {}", version);
        }
    }
}
