/*
 * Publishes the build data kept from an earlier build. It loads that data from the store, resolves
 * a connection, and hands an opened spool to a publish controller made for the stored tool version
 * and build id. Every failure reaches the caller as a BuildScanException; any other exception is
 * wrapped with an internal-error message. The loaded data is closed only after a successful
 * publish.
 */
package com.torronix.scan.plugin.internal.publish;

import com.torronix.enterprise.version.buildagent.BuildAgentToolVersion;
import com.torronix.enterprise.version.buildagent.BuildAgentVersion;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.scan.plugin.BuildScanException;
import com.torronix.scan.plugin.internal.PublishPreviousAction;
import com.torronix.scan.plugin.internal.api.AbstractTermsAgreement;
import com.torronix.scan.plugin.internal.api.ServerConfig;
import com.torronix.scan.plugin.internal.logging.BuildScanLogger;
import com.torronix.scan.plugin.internal.storage.spool.Spool;
import com.torronix.scan.plugin.internal.storage.store.PersistentStoreDirectory;
import com.torronix.scan.plugin.internal.storage.store.PreviousBuildStore;
import com.torronix.scan.client.http.ConnectionSpec;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public final class PreviousBuildPublisher implements PublishPreviousAction {

    private final PreviousBuildStore store;
    private final ServerConfig mutableBuildScanServer;
    /**
     * Takes a tool version and a build id and returns a supplier; the controller itself is
     * obtained only when a connection spec exists.
     */
    private final BiFunction<BuildAgentToolVersion, String, Supplier<PublishController>> publishControllerFactory;
    private final BuildToolType buildToolType;
    private final BuildAgentVersion buildAgentVersion;
    private final BuildScanLogger logger;
    private final AbstractTermsAgreement termsOfServiceValidator;

    public PreviousBuildPublisher(PreviousBuildStore store,
                                  ServerConfig mutableBuildScanServer,
                                  BiFunction<BuildAgentToolVersion, String, Supplier<PublishController>> publishControllerSupplierFunction,
                                  BuildToolType buildToolType,
                                  BuildAgentVersion buildAgentVersion,
                                  BuildScanLogger logger,
                                  AbstractTermsAgreement termsOfServiceValidator) {
        this.store = store;
        this.mutableBuildScanServer = mutableBuildScanServer;
        this.publishControllerFactory = publishControllerSupplierFunction;
        this.buildToolType = buildToolType;
        this.buildAgentVersion = buildAgentVersion;
        this.logger = logger;
        this.termsOfServiceValidator = termsOfServiceValidator;
    }

    @Override
    public void run() {
        publishPrevious();
    }

    void publishPrevious() {

        PersistentStoreDirectory s;
        try {
            s = store.load();
        } catch (BuildScanException e) {
            throw e;
        } catch (Exception e) {
            throw new BuildScanException("Publishing failed due to internal error.", e);
        }
        // A null result means nothing is stored, and this is reported as a user-facing condition
        // rather than an internal error.
        if (s == null) {
            throw new BuildScanException("There is no previous build data available to publish.");
        }

        // The tool version comes from the stored data, while the agent version is the one
        // currently running.
        final BuildAgentToolVersion buildAgentToolVersion = new BuildAgentToolVersion(buildToolType, s.toolVersion, buildAgentVersion);
        final Supplier<PublishController> publishController = publishControllerFactory.apply(buildAgentToolVersion, s.buildId);

        // A null spec means the resolver has already logged the problem; publishing is then
        // skipped and reported as failed below.
        final ConnectionSpec connectionSpec = ConnectionResolver.resolveConnectionSpec(logger, mutableBuildScanServer.build(), termsOfServiceValidator);

        final boolean published;
        try {
            // Short-circuit evaluation leaves the controller and the spool untouched when there is
            // no connection spec.
            published = connectionSpec !=  null && publishController.get().publish(connectionSpec, Spool.open(s.spoolFile));
            // On failure the loaded data is left unclosed, so the retry message below can point
            // the user back to this task.
            if (published) {
                s.close();
            }
        } catch (BuildScanException e) {
            throw e;
        } catch (Exception e) {
            throw new BuildScanException("Publishing failed due to internal error.", e);
        }
        // Reached both when there is no connection spec and when the controller returns false.
        if (!published) {
            throw new BuildScanException("Publishing failed. Please consult the task output. You can retry by running 'buildScanPublishPrevious' again.");
        }
    }
}
