/*
 * Polls a configured readiness URI on a fixed period and keeps the latest outcome in two atomics
 * that the handler and health check read from any thread. Each refresh issues an HTTP GET and
 * turns the response, or a transient network failure, into a status that updateStatus records.
 * Until the first probe completes, the service reports not ready with a placeholder message.
 */
package com.torronix.ratpack.readiness;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.ratpack.scheduling.periodic.PeriodicTask;

import io.netty.channel.ChannelException;
import io.netty.handler.codec.CodecException;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslProvider;
import io.netty.handler.ssl.util.InsecureTrustManagerFactory;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.exec.ExecController;
import ratpack.exec.Promise;
import ratpack.http.client.HttpClient;
import ratpack.http.client.HttpClientReadTimeoutException;
import ratpack.http.client.RequestSpec;

@Singleton
final class ReadinessServiceImpl extends PeriodicTask implements ReadinessService {

    private static final Logger LOG = LoggerFactory.getLogger(ReadinessServiceImpl.class);

    private final EnterpriseReadinessFeature feature;
    private final HttpClient httpClient;
    /**
     * Starts false, so requests are refused until a probe sees status 200.
     */
    private final AtomicBoolean ready = new AtomicBoolean(false);
    private final AtomicReference<String> details = new AtomicReference<>("not initialized yet");

    @Inject
    private ReadinessServiceImpl(ExecController execController, EnterpriseReadinessFeature feature, HttpClient httpClient) {
        super("enterprise-readiness", execController, feature.conf().checkFrequency, feature.isEnabled());
        this.feature = feature;
        this.httpClient = httpClient;
    }

    @Override
    protected void refresh() throws Exception {
        this.feature.ifEnabled(c -> {
            Promise<ReadinessStatus> promise = httpClient
                .get(c.readyUri, this::configureSsl)
                .<ReadinessStatus>map(response -> ReadinessStatus.of(response.getStatusCode() == 200, response.getBody().getText()))
                .mapError(ReadinessServiceImpl::isTransientFailure, throwable -> ReadinessStatus.of(false, throwable.getMessage()));

            promise.then(this::updateStatus);
        });
    }

    private void configureSsl(RequestSpec spec) throws SSLException {
        // With ignoreSsl set, each request gets a newly built JDK SSL context whose trust manager
        // accepts any server certificate; otherwise the client's default SSL setup applies.
        if (feature.conf().ignoreSsl) {
            spec.sslContext(SslContextBuilder
                .forClient()
                .sslProvider(SslProvider.JDK)
                .trustManager(InsecureTrustManagerFactory.INSTANCE)
                .build()
            );
        }
    }

    private void updateStatus(ReadinessStatus response) {
        boolean isReady = response.ready;
        // getAndSet returns the old value in one step, so the transition check below compares
        // against exactly the value this update replaced.
        boolean previousIsReady = this.ready.getAndSet(isReady);

        // Details are written only on failure, so after recovery getDetails still returns the text
        // of the last failed probe.
        if (!isReady) {
            details.set(response.details);
            LOG.debug("Gradle Enterprise isReady details: {}", response.details);
        }

        // Logs only transitions: going from false to true logs once, while repeated true results
        // stay silent.
        if (previousIsReady != isReady) {
            LOG.info("Gradle Enterprise isReady changed to: {}", isReady);
        }
    }

    /**
     * Returns {@code true} if Gradle Enterprise is ready for use.
     * Throws {@link UnsupportedOperationException} if the feature is disabled.
     */
    @Override
    public boolean isReady() {
        if (feature.isEnabled()) {
            return ready.get();
        } else {
            throw new UnsupportedOperationException("feature is not enabled");
        }
    }

    /**
     * Gradle Enterprise readiness details (most recent).
     */
    @Override
    public String getDetails() {
        if (feature.isEnabled()) {
            return details.get();
        } else {
            throw new UnsupportedOperationException("feature is not enabled");
        }
    }

    private static boolean isTransientFailure(Throwable throwable) {
        return throwable instanceof IOException
            || throwable instanceof HttpClientReadTimeoutException
            || throwable instanceof ChannelException
            || throwable instanceof CodecException;
    }

    /**
     * An immutable pair of ready flag and details, carried from the probe to updateStatus.
     */
    private static final class ReadinessStatus {

        final boolean ready;
        final String details;

        private ReadinessStatus(boolean isReady, String details) {
            this.ready = isReady;
            this.details = details;
        }

        static ReadinessStatus of(boolean isReady, String details) {
            return new ReadinessStatus(isReady, details);
        }

    }
}
