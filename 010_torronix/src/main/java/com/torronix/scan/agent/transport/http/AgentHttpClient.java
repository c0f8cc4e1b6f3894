package com.torronix.scan.agent.transport.http;

import com.torronix.scan.agent.transport.http.request.ApiRequest;
import com.torronix.scan.client.http.result.RequestResult;
import com.torronix.scan.http.HttpExecutor;

import java.io.IOException;

/**
 * Sends the agent's API requests over the scan client's HTTP executor (with its retries on network
 * errors and its redirects); a request that fails, or whose answer is not a success, is an IO error.
 */
public final class AgentHttpClient {

    public <T> T send(ApiRequest<T> request) throws IOException {
        RequestResult<T> result = new HttpExecutor().execute(request.toHttpRequest());
        if (result.isFailure()) {
            throw new IOException("Request failed: " + result.getFailure());
        }
        return result.getValue();
    }
}
