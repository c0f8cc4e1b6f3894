/*
 * Issues and checks per-session CSRF tokens. csrfHiddenInput and csrfToken read the current
 * CsrfSession token so it can be embedded in pages. verify, called by RequestBinder before
 * conversion, takes the submitted token from the request body or header and asks the same session
 * to check it. A missing, rejected or expired token logs a warning and throws CsrfTokenException.
 */
package com.torronix.ratpack.binding;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.html.HtmlEscapers;
import com.google.inject.Singleton;
import com.torronix.ratpack.csrf.CsrfSession;
import com.torronix.ratpack.csrf.CsrfStatus;
import com.torronix.ratpack.support2.UnhandledSwitchValueException;
import com.torronix.ratpack.template.EncodedHtml;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ratpack.handling.Context;

@Singleton
public final class CsrfMitigation {
    public static final String CSRF_PARAM_NAME = "_csrf_mitigation";
    /**
     * Header consulted only when the body carries no token field.
     */
    public static final String CSRF_HEADER_NAME = "X-Csrf-Mitigation-Token";

    private static final Logger LOGGER = LoggerFactory.getLogger(CsrfMitigation.class);

    public static EncodedHtml csrfHiddenInput() {
        // The field name and the token are both HTML-escaped before being joined into the tag, so
        // quotes or angle brackets in the token come out as entities inside the value attribute.
        return EncodedHtml.unsafeOf(
            "<input type=\"hidden\" name=\"" + HtmlEscapers.htmlEscaper().escape(CSRF_PARAM_NAME)
                + "\" value=\"" + HtmlEscapers.htmlEscaper().escape(csrfToken()) + "\"/>"
        );
    }

    public static String csrfToken() {
        return CsrfSession.current().token();
    }

    static void verify(Context ctx, JsonNode input) {
        String inputToken = extractToken(ctx, input);
        if (inputToken == null) {
            LOGGER.warn("Request is missing CSRF token");
            throw new CsrfTokenException();
        }
        CsrfStatus outcome = CsrfSession.current().check(inputToken);
        // Only ACCEPTED returns normally; the other known outcomes throw the same exception type
        // and differ only in the logged message.
        switch (outcome) {
            case ACCEPTED:
                return;
            case REJECTED:
                LOGGER.warn("Incorrect CSRF token submitted");
                throw new CsrfTokenException();
            case EXPIRED:
                LOGGER.warn("Expired CSRF token submitted");
                throw new CsrfTokenException();
            default:
                throw new UnhandledSwitchValueException(outcome);
        }
    }

    /**
     * Takes the token from the input body, removing it there, or else from the request header.
     */
    private static String extractToken(Context ctx, JsonNode input) {
        String inputToken = null;
        // Example: body {"_csrf_mitigation":"abc","name":"x"} yields "abc" and leaves {"name":"x"}
        // in the caller's tree. A JSON array, or an object without the field, falls back to the
        // header, and a request with neither gives null.
        if (input instanceof ObjectNode) {
            ObjectNode objectNode = (ObjectNode) input;
            JsonNode field = objectNode.remove(CSRF_PARAM_NAME);
            if (field != null) {
                inputToken = field.asText();
            }
        }
        if (inputToken == null) {
            inputToken = ctx.header(CSRF_HEADER_NAME).orElse(null);
        }
        return inputToken;
    }
}
