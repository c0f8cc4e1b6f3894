/*
 * Gates every request on the readiness service. When the feature is enabled, a request passes on
 * only while the service reports ready, and otherwise gets an error status with a fixed body. When
 * the feature is disabled, every request passes straight on.
 */
package com.torronix.ratpack.readiness;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.ratpack.http.SecurityHeaders;

import io.netty.handler.codec.http.HttpResponseStatus;

import ratpack.func.Action;
import ratpack.handling.Chain;
import ratpack.handling.Context;
import ratpack.handling.Handler;

@Singleton
public final class ReadinessHandler implements Action<Chain> {

    private final Handler handler;
    private final ReadinessService service;

    @Inject
    private ReadinessHandler(EnterpriseReadinessFeature feature, ReadinessService service) {
        // The handler is chosen once, at construction, so isReady, which throws while the feature
        // is disabled, is never called in that case.
        this.handler = feature.isEnabled()
            ? this::handle
            : Context::next;
        this.service = service;
    }

    public void register(Chain chain) throws Exception {
        chain.all(handler);
    }

    private void handle(Context ctx) {

        if (service.isReady()) {
            ctx.next();
        } else {
            boolean isAjaxRequest = ctx.getRequest().getHeaders().contains(SecurityHeaders.AJAX_REQUEST_HEADER);
            // AJAX requests, marked by the header, get 501 and all other requests get 503.
            HttpResponseStatus code = isAjaxRequest
                ? HttpResponseStatus.NOT_IMPLEMENTED
                : HttpResponseStatus.SERVICE_UNAVAILABLE;

            ctx.getResponse()
                .status(code.code())
                .send("Service is currently unavailable");
        }
    }

    @Override
    public void execute(Chain chain) throws Exception {
        register(chain);
    }
}
