/*
 * Builds Content-Security-Policy header values and gives templates the nonce of the current
 * Ratpack execution. The constructor fixes every directive from the config and leaves the
 * script-src nonce source open. buildHeader closes it with a given nonce, and the static helpers
 * read the CspNonce stored in the execution.
 */
package com.torronix.ratpack.csp;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.torronix.ratpack.template.EncodedHtml;

import ratpack.exec.Execution;

@Singleton
public final class ContentSecurityPolicyHeaders {

    private final String headerTemplate;

    @Inject
    public ContentSecurityPolicyHeaders(ContentSecurityPolicyConfig config) {
        // With handlerPath csp-report and allowedHosts h, this starts report-uri /csp-report; and
        // ends script-src 'self' h 'nonce-, awaiting the nonce, closing quote and semicolon.
        this.headerTemplate = "report-uri /" + config.handlerPath + "; " +
            "default-src 'self'; " +
            "img-src 'self' data: " + config.allowedHosts + "; " +
            "style-src 'self' 'unsafe-inline' " + config.allowedHosts + "; " +
            "font-src 'self' " + config.allowedHosts + "; " +
            "base-uri 'self'; " +
            "object-src 'none'; " +
            "script-src 'self' " + config.allowedHosts + " 'nonce-";
    }

    /**
     * Unlike the helpers below, this creates and registers a nonce when none exists, so calling it
     * first makes later nonceAttribute calls return a non-empty attribute.
     */
    public static CspNonce currentNonce() {
        return Execution.current().maybeGet(CspNonce.class).orElseGet(CspNonce::create);
    }

    public static String currentNonceValue() {
        return Execution.current().maybeGet(CspNonce.class).map(CspNonce::asString).orElse("");
    }

    public static String nonceAttribute() {
        return Execution.current().maybeGet(CspNonce.class).map(n -> " nonce=\"" + n.asString() + "\"").orElse("");
    }

    public static EncodedHtml trustedNonceAttribute() {
        return EncodedHtml.unsafeOf(nonceAttribute());
    }

    public String buildHeader(CspNonce nonce) {
        String nonceString = nonce.asString();
        // The extra 2 covers the closing quote and semicolon.
        StringBuilder sb = new StringBuilder(headerTemplate.length() + nonceString.length() + 2);

        sb.append(headerTemplate);
        sb.append(nonceString);
        sb.append("';");

        return sb.toString();
    }

}
