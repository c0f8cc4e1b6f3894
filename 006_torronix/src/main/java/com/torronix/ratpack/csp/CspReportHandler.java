/*
 * Adds a POST route at the configured handler path for CSP violation reports. When the feature is
 * enabled and the content type is JSON or application/csp-report, the body text is logged at warn
 * level and the reply is 204; any other request gets 404. The path is read from the feature config
 * once, when the chain is built, while isEnabled is checked per request.
 */
package com.torronix.ratpack.csp;

import com.google.inject.Inject;

import io.netty.handler.codec.http.HttpHeaderValues;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.exec.Operation;
import ratpack.func.Action;
import ratpack.handling.Chain;
import ratpack.http.Request;
import ratpack.http.Status;

public final class CspReportHandler implements Action<Chain> {
    private static final Logger LOGGER = LoggerFactory.getLogger(CspReportHandler.class);
    private static final String JSON_CONTENT_TYPE = HttpHeaderValues.APPLICATION_JSON.toString();
    private static final String REPORT_CONTENT_TYPE = "application/csp-report";

    private final ContentSecurityPolicyFeature feature;

    @Inject
    CspReportHandler(ContentSecurityPolicyFeature feature) {
        this.feature = feature;
    }

    @Override
    public void execute(Chain chain) throws Exception {
        chain.post(feature.conf().handlerPath, ctx -> {
            Request request = ctx.getRequest();
            if (feature.isEnabled() && isReportRequest(request)) {
                // nextOp runs the logging operation before then sends the 204, so the report is
                // logged first.
                request.getBody()
                    .nextOp(d -> Operation.of(() -> LOGGER.warn("CSP Violation detected {}", d.getText())))
                    .then(d -> ctx.getResponse().status(Status.NO_CONTENT).send());
            } else {
                ctx.getResponse().status(Status.NOT_FOUND).send();
            }
        });
    }

    private static boolean isReportRequest(Request request) {
        return JSON_CONTENT_TYPE.equals(request.getContentType().toString()) ||
            REPORT_CONTENT_TYPE.equals(request.getContentType().toString());
    }
}
