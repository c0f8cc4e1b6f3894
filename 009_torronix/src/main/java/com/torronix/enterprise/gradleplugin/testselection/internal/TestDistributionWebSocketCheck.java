/*
 * A troubleshooting task that opens a WebSocket connection to the test distribution server, sends
 * a set number of pings at a fixed interval and logs progress at lifecycle level. Server, trust
 * flag and credentials default from the injected shared state, the same way the predictive
 * selection extension derives its connection settings. Command-line options can override the
 * server, trust flag, ping count and interval; the option setters parse text and fail with
 * OptionValidationException on bad input. The task action blocks until the ping session ends.
 */
package com.torronix.enterprise.gradleplugin.testselection.internal;

import com.torronix.develocity.agent.gradle.internal.StateAccess;
import com.torronix.develocity.agent.gradle.internal.support.BuildAgentVersions;
import com.torronix.enterprise.testacceleration.client.WebSocketPingClient;
import com.torronix.enterprise.testacceleration.client.connector.ClientInfo;
import com.torronix.enterprise.testacceleration.client.connector.UserOptions;
import com.torronix.enterprise.version.buildagent.BuildToolType;
import com.torronix.obfuscation.Keep;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.time.Duration;
import java.time.format.DateTimeParseException;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import javax.inject.Inject;

import org.gradle.api.DefaultTask;
import org.gradle.api.internal.GradleInternal;
import org.gradle.api.internal.tasks.options.OptionValidationException;
import org.gradle.api.provider.Property;
import org.gradle.api.provider.Provider;
import org.gradle.api.provider.ProviderFactory;
import org.gradle.api.tasks.Internal;
import org.gradle.api.tasks.TaskAction;
import org.gradle.api.tasks.options.Option;
import org.gradle.work.DisableCachingByDefault;

/**
 * Caching is disabled so every invocation really contacts the server.
 */
@Keep
@DisableCachingByDefault(because = "The task is used for troubleshooting, caching it would defeat the purpose.")
public abstract class TestDistributionWebSocketCheck extends DefaultTask {

    public static final String NAME = "testDistributionWebSocketCheck";

    @Internal
    public abstract Property<Duration> getPingInterval();

    @Internal
    public abstract Property<Integer> getPingCount();

    @Internal
    public abstract Property<URI> getServer();

    @Option(
        option = "websocket-allow-untrusted-server",
        description = "Controls whether connections to servers with invalids certificates are allowed (default false)"
    )
    @Internal
    public abstract Property<Boolean> getAllowUntrustedServer();

    @Internal
    abstract Property<ClientInfo> getClientInfo();

    @Internal
    abstract Property<UserOptions> getUserOptions();

    /**
     * Only integer syntax is checked. Zero or negative counts are passed to the client unchanged.
     */
    @Option(option = "websocket-ping-count", description = "The amount of ping requests to send before closing the connection (default 10)")
    public void setPingCountAsString(String pingCountAsString) {
        try {
            getPingCount().set(Integer.parseInt(pingCountAsString));
        } catch (NumberFormatException e) {
            throw new OptionValidationException("Could not parse option 'websocket-ping-count' value is not a valid integer.");
        }
    }

    /**
     * An ISO-8601 value such as "PT0.5S" gives 500 ms, and a bare integer such as "5" gives five
     * seconds. Something like "1.5" fails both parses and raises the option error.
     */
    @Option(
        option = "websocket-ping-interval",
        description = "The interval for sending ping requests (default 1s), supports either duration (ISO-8601 duration format PnDTnHnMn.nS) format or simple integer parse as seconds."
    )
    public void setIntervalAsString(String intervalAsString) {
        try {
            getPingInterval().set(Duration.parse(intervalAsString));
        } catch (DateTimeParseException e) {
            // Try parse as seconds
            try {
                getPingInterval().set(Duration.ofSeconds(Long.parseLong(intervalAsString)));
            } catch (NumberFormatException e1) {
                throw new OptionValidationException("Could not parse option 'websocket-ping-interval' value to a Duration (ISO-8601 duration format PnDTnHnMn.nS).");
            }
        }
    }

    /**
     * Only URI syntax is checked, so a value without a host is accepted here.
     */
    @Option(option = "websocket-server", description = "The server address for the Test Distribution Broker (default uses the same address as configured in the gradleEnterprise extension)")
    public void setServerAsString(String serverAsString) {
        try {
            getServer().set(new URI(serverAsString));
        } catch (URISyntaxException e) {
            throw new OptionValidationException("Could not parse option 'websocket-server' value is not a valid URL.");
        }
    }

    @Inject
    public TestDistributionWebSocketCheck(ProviderFactory providers, Provider<StateAccess.TestAccelerationState> state, GradleInternal gradleInternal) {
        // This leaves the property without a value when the state has no server. The task action
        // then fails on get unless --websocket-server was given.
        getServer().convention(state.map(access -> access.getServer() == null ? null : URI.create(access.getServer())));
        getAllowUntrustedServer().convention(state.map(StateAccess.TestAccelerationState::isAllowUntrustedServer).orElse(false));
        // Identifies this client to the server as a debug client, tagged with the agent version
        // Gradle reports.
        getClientInfo().convention(ClientInfo.of(BuildToolType.GRADLE, "develocity.debug.client", BuildAgentVersions.forGradle(gradleInternal).agentVersion));
        // These defaults match the ones quoted in the option descriptions: 10 pings, one second
        // apart.
        getPingCount().convention(10);
        getPingInterval().convention(Duration.ofSeconds(1L));
        // The access key for the server's host goes as the bearer credentials.
        getUserOptions().convention(providers.provider(() -> UserOptions.of(
            getServer().isPresent() && state.isPresent()
                ? state.get().lookupAccessKey(getServer().get().getHost())
                    .map(key -> Collections.singletonMap(UserOptions.CREDENTIALS, "Bearer " + key)).orElse(Collections.emptyMap())
                : Collections.emptyMap())));
    }

    /**
     * The client's future is awaited with get, so the task ends only when the session completes.
     * Client failures surface as ExecutionException.
     */
    @TaskAction
    void checkWebSocketConnection() throws ExecutionException, InterruptedException {
        // Progress messages go to the task logger at lifecycle level, so they show without extra
        // log flags.
        new WebSocketPingClient(getClientInfo().get(), getUserOptions().get(), getServer().get(), getAllowUntrustedServer().get(), (Consumer<String> & Serializable) getLogger()::lifecycle)
            .connect(getPingInterval().get(), getPingCount().get()).get();
    }
}
