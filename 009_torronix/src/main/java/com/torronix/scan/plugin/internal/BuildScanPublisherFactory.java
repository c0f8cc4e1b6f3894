/*
 * Picks how previous-build data is handled: a dump handler when dumping is requested, otherwise a
 * publisher that sends the data over the server connection.
 */
package com.torronix.scan.plugin.internal;

import com.torronix.scan.plugin.internal.dump.BuildScanDumpController;
import com.torronix.scan.plugin.internal.dump.BuildScanDumpHandler;
import com.torronix.scan.plugin.internal.logging.BuildLogger;
import com.torronix.scan.plugin.internal.publish.BuildScanPublisher;
import com.torronix.scan.plugin.internal.publish.PublishController;
import com.torronix.scan.plugin.internal.server.connection.ServerConnection;
import com.torronix.scan.plugin.internal.server.terms.TermsOfServiceValidator;
import com.torronix.scan.plugin.internal.storage.data.BuildExecutionData;

import java.util.function.Supplier;

public class BuildScanPublisherFactory {

    public static PreviousBuildHandler createPublishHandler(
            BuildLogger buildLogger,
            ServerConnection connection,
            BuildScanDumpController buildScanDump,
            BuildExecutionData buildExecutionData,
            PublishController publishController,
            TermsOfServiceValidator termsOfServiceValidator,
            Supplier<String> keyProvisioningFailureDescription,
            boolean offline,
            boolean dumpBuildScanData
    ) {
        // In the dump case only the execution data and the dump controller are used; the
        // connection, logger, publish controller, terms validator, offline flag and failure
        // description are ignored.
        if (dumpBuildScanData) {
            return new BuildScanDumpHandler(buildExecutionData, buildScanDump);
        } else {
            // The key provisioning failure description stays a Supplier, so the publisher gets the
            // text only if it asks for it.
            return new BuildScanPublisher(
                    buildExecutionData,
                    connection,
                    publishController,
                    buildLogger,
                    termsOfServiceValidator,
                    offline,
                    keyProvisioningFailureDescription
            );
        }
    }
}
