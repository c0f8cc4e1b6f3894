package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.enterprise.gradleplugin.predictivetestselection.internal.PredictiveTestSelectionConfig;
import com.torronix.enterprise.gradleplugin.testdistribution.internal.TestDistributionConfig;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.output.OutputHandlerListener;
import com.torronix.enterprise.testacceleration.client.selection.TestTargetInputs;
import com.torronix.enterprise.testacceleration.client.selection.coverage.CoverageDownloadOptions;
import com.torronix.enterprise.testacceleration.client.selection.coverage.CoverageUploadAction;
import com.torronix.enterprise.testacceleration.client.selection.coverage.ToggleableBuildLogger;
import com.torronix.scan.agent.transport.http.ConnectionSpec;
import com.torronix.scan.agent.transport.http.ServerAddress;
import com.torronix.scan.agent.transport.http.request.RequestSettings;
import com.torronix.scan.plugin.PublishedBuildScan;
import com.torronix.scan.plugin.internal.logging.LoggerAdapter;

import java.net.URI;
import java.util.Optional;

import javax.inject.Inject;

import org.gradle.api.Action;
import org.gradle.api.Task;
import org.gradle.api.provider.Provider;
import org.gradle.api.tasks.testing.Test;
import org.gradle.testing.jacoco.plugins.JacocoTaskExtension;

/**
 * The action a Test task runs before its tests, after the test acceleration executer is installed.
 * With Predictive Test Selection on and Jacoco applied to the task, it arranges that the task's
 * Jacoco exec file is uploaded to the selection server, under the task's test target and the
 * fingerprint of its inputs, once the build's scan is published (its id names the build); not
 * while the output fragments of remote agents, which the executer shares, are unmerged.
 */
public class TestAccelerationTaskAction implements Action<Task> {

    private final PredictiveTestSelectionConfig predictiveSelectionConfig;
    private final Provider<JacocoTaskExtension> jacocoTaskExtension;
    private final Test test;
    private final Provider<StateAccess.TestAccelerationState> stateAccessProvider;
    private final ClientInfo clientInfo;
    private final OutputHandlerListener outputHandlerListener;

    @Inject
    public TestAccelerationTaskAction(
        PredictiveTestSelectionConfig predictiveSelectionConfig,
        Provider<JacocoTaskExtension> jacocoTaskExtension,
        Test test,
        TestDistributionConfig testDistributionConfig,
        Provider<StateAccess.TestAccelerationState> stateAccessProvider,
        ClientInfo clientInfo,
        OutputHandlerListener outputHandlerListener
    ) {
        this.predictiveSelectionConfig = predictiveSelectionConfig;
        this.jacocoTaskExtension = jacocoTaskExtension;
        this.test = test;
        this.stateAccessProvider = stateAccessProvider;
        this.clientInfo = clientInfo;
        this.outputHandlerListener = outputHandlerListener;
    }

    @Override
    public void execute(Task task) {
        JacocoTaskExtension jacoco = jacocoTaskExtension.getOrNull();
        // The selection server's base, predictive-test-selection/ on the server.
        URI selectionServer = predictiveSelectionConfig.getServerResolved();
        if (!predictiveSelectionConfig.getEnabledResolved() || jacoco == null || !jacoco.isEnabled() || jacoco.getDestinationFile() == null
            || selectionServer == null || !stateAccessProvider.isPresent()) {
            return;
        }
        StateAccess.TestAccelerationState state = stateAccessProvider.get();
        String accessKey = predictiveSelectionConfig.getAccessKeyResolved();
        int timeoutMillis = (int) predictiveSelectionConfig.getRequestTimeoutResolved().orElse(CoverageDownloadOptions.DEFAULT_REQUEST_TIMEOUT).toMillis();
        ConnectionSpec connection = new ConnectionSpec(ServerAddress.of(selectionServer.resolve("..").toString()),
            RequestSettings.of(timeoutMillis, predictiveSelectionConfig.getAllowUntrustedServerResolved()));
        CoverageUploadAction<PublishedBuildScan> upload = new CoverageUploadAction<>(
            jacoco.getDestinationFile(),
            PublishedBuildScan::getBuildScanId,
            // The test target as the selection step names it.
            test.getProject().getRootProject().getName(),
            test.getPath(),
            TestTargetInputs.of(test.getClasspath()).getInputFingerprint(),
            connection,
            clientInfo.name(),
            clientInfo.version(),
            Optional.ofNullable(accessKey != null ? accessKey : state.lookupAccessKey(selectionServer.getHost()).orElse(null)),
            Optional.empty(),
            new ToggleableBuildLogger(new LoggerAdapter(test.getLogger(), false)),
            outputHandlerListener);
        state.buildScanPublished(upload::accept);
    }
}
