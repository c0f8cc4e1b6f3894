/*
 * Holds the connection settings that the source and destination clients share: the RPC client,
 * server URI, optional session token, retry policy and console. validateEndpoints sends an empty
 * version request to the server and retries it under the policy, logging each failed attempt. It
 * then passes the response to applyVersionCheck, which each subclass overrides to reject endpoint
 * versions it cannot use.
 */
package com.torronix.scan.copy;

import com.torronix.enterprise.app.rpc.RpcSessionToken;
import com.torronix.enterprise.app.rpc.client.RpcHttpClient;
import com.torronix.enterprise.cli.Terminal;
import com.torronix.enterprise.model.Models;
import com.torronix.scan.copy.rpc.ScanCopyEndpoints;
import com.torronix.scan.copy.rpc.ScanCopyVersionInfo_1;

import java.net.URI;
import java.util.Optional;

import ratpack.exec.Operation;
import ratpack.exec.util.retry.RetryPolicy;

abstract class BaseScanClient {
    protected final RpcHttpClient rpcClient;
    protected final URI serverUri;
    protected final Optional<RpcSessionToken> accessKey;
    protected final RetryPolicy retryPolicy;
    protected final Terminal console;

    BaseScanClient(RpcHttpClient rpcClient, URI server, Optional<String> accessKey, RetryPolicy retryPolicy, Terminal console) {
        this.rpcClient = rpcClient;
        this.serverUri = server;
        // The raw key is wrapped once here. An empty key stays empty and is sent as null on every
        // call, which means the request carries no token.
        this.accessKey = accessKey.map(RpcSessionToken::new);
        this.retryPolicy = retryPolicy;
        this.console = console;
    }

    Operation validateEndpoints() {
        ScanCopyVersionInfo_1.Request request = Models.build(ScanCopyVersionInfo_1.Request.class, __ -> {});
        // The log label uses host and port only, so retry messages for the source and the
        // destination can be told apart.
        return rpcClient.send(serverUri, ScanCopyEndpoints.VERSION, request, accessKey.orElse(null))
            .retry(retryPolicy, RetryLogger.retryLogger("validate endpoints on " + serverUri.getHost() + ":" + serverUri.getPort(), retryPolicy, console))
            .operation(this::applyVersionCheck);
    }

    /**
     * Does nothing by default, so any subclass that does not override it accepts whatever versions
     * the server reports.
     */
    protected void applyVersionCheck(ScanCopyVersionInfo_1.Response validationResponse) {}
}
