/*
 * Keeps at most one IDE connection and swaps in a fresh one on each connect call. Any previous
 * connection is closed first. A new one is then built from the stored build info, checker and
 * logger and pointed at the given loopback port. Errors while opening are logged rather than
 * thrown, so the caller gets back whatever the holder now contains.
 */
package com.torronix.idea.comm.connection;

import com.torronix.enterprise.java.reference.MutableReference;
import com.torronix.enterprise.java.reference.References;
import com.torronix.idea.comm.handshake.BuildInfo;
import com.torronix.scan.plugin.internal.logging.LoggingController;

public final class ConnectionManager {

    /**
     * Empty until the first connect; disconnect closes the held connection but leaves it in the
     * holder.
     */
    private final MutableReference<IdeConnection> connectionHolder = References.createMutable();

    private final BuildInfo buildInfo;
    private final IdeConnection.CompatibilityChecker compatibilityChecker;
    private final LoggingController logger;

    public ConnectionManager(BuildInfo buildInfo, IdeConnection.CompatibilityChecker compatibilityChecker, LoggingController loggingController) {
        this.buildInfo = buildInfo;
        this.compatibilityChecker = compatibilityChecker;
        this.logger = loggingController;
    }

    public IdeConnection connect(int port) {
        try {
            openConnection(port);
        } catch (Exception e) {
            logger.error("Could not open a connection to Develocity IDE Plugin", e);
        }

        // Returned even after a logged failure, so the result may be a connection whose handshake
        // never succeeded.
        return connectionHolder.get();
    }

    private void openConnection(int port) {
        logger.debug("Opening a new connection to Develocity IDE Plugin");
        // Closing first stops the old worker thread and waits for its queued events before the
        // holder entry is replaced.
        if (connectionHolder.isPresent()) {
            connectionHolder.get().close();
        }
        connectionHolder.replace(new IdeConnection(buildInfo, logger, compatibilityChecker));
        connectionHolder.get().connect(port);
    }

    public void disconnect() {
        logger.debug("Manually closing the connection to the Develocity IDE Plugin");
        if (connectionHolder.isPresent()) {
            connectionHolder.get().close();
        }
    }

}
