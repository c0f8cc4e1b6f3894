package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class DeprecationWithDocumentationEvent implements Reportable {

    public final long id;
    public final String message;
    public final String removalDetails;
    public final String type;
    public final String advice;
    public final String documentationUrl;

    public DeprecationWithDocumentationEvent(long id, String message, String removalDetails, String type, String advice, String documentationUrl) {
        this.id = id;
        this.message = message;
        this.removalDetails = removalDetails;
        this.type = type;
        this.advice = advice;
        this.documentationUrl = documentationUrl;
    }

    @Override
    public String toString() {
        return "DeprecationWithDocumentationEvent{" + "id=" + id + ", message=" + message + ", removalDetails=" + removalDetails + ", type=" + type + ", advice=" + advice + ", documentationUrl=" + documentationUrl + "}";
    }
}
