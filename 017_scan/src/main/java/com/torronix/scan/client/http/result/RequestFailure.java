/*
 * Pairs a failed attempt's context, which may be null, with the detail of why it failed; toString
 * puts the URL and a colon before the detail's text only when there is a context.
 */
package com.torronix.scan.client.http.result;

public final class RequestFailure {

    public final RequestContext context;
    public final FailureDetail detail;

    private RequestFailure(RequestContext context, FailureDetail detail) {
        this.context = context;
        this.detail = detail;
    }

    public static RequestFailure of(RequestContext context, FailureDetail detail) {
        return new RequestFailure(context, detail);
    }

    public static RequestFailure fromException(RequestContext context, Exception e) {
        return new RequestFailure(context, FailureDetail.fromException(e));
    }

    @Override
    public String toString() {
        return (context == null ? "" : context.url + ": ") + detail;
    }
}
