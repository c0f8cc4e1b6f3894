/*
 * Sends one HTTP GET to Pardot's analytics endpoint, tying a visitor cookie id to an email
 * address. The base URI is parsed once at construction from config. Each call adds account,
 * campaign, version, visitor and email query parameters to that URI, and the returned operation
 * fails on any non-2xx status.
 */
package com.torronix.ratpack.usertracking.pardot;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.exec.Operation;
import ratpack.http.HttpUrlBuilder;
import ratpack.http.client.HttpClient;

@Singleton
final class PardotCookieLinker implements CookieLinker {
    private static final Logger LOG = LoggerFactory.getLogger(PardotCookieLinker.class);

    private final PardotConfig config;
    private final HttpClient httpClient;
    private final URI cookieLinkingUri;

    @Inject
    PardotCookieLinker(PardotConfig pardotConfig, HttpClient httpClient) {
        this.config = pardotConfig;
        this.httpClient = httpClient;
        // Parsing here means a malformed base URL makes URI.create throw while this singleton is
        // being built, not when a link is first requested.
        this.cookieLinkingUri = URI.create(pardotConfig.cookieLinkingBaseUrl);
    }

    @Override
    public Operation linkCookieToProspect(String visitorId, String email) {
        URI pardotUri = HttpUrlBuilder.base(cookieLinkingUri)
            .path("analytics")
            .params("account_id", config.trackingAccountId,
                    "campaign_id", config.trackingCampaignId,
                    "ver", "3",
                    "visitor_id", visitorId,
                    "pi_email", email)
            .build();
        // The request is only described here; nothing is sent until the returned operation runs.
        // Both timeouts come from PardotConfig.
        return httpClient.get(pardotUri, s -> s
            .readTimeout(config.readTimeout)
            .connectTimeout(config.connectionTimeout)
        ).mapIf(r -> !r.getStatus().is2xx(), r -> {
            throw new IllegalStateException("Unexpected response status (" + r.getStatus().getCode() + ") from Pardot (" + pardotUri + ")");
        })
            .onYield(() -> LOG.info("Submitting cookie link to Pardot, path: " + pardotUri))
            .operation();
    }
}
