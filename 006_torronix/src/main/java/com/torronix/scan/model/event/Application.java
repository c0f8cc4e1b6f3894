package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class Application implements Reportable {

    public final long id;
    public final long applicationId;
    public final String language;
    public final String stage;

    public Application(long id, long applicationId, String language, String stage) {
        this.id = id;
        this.applicationId = applicationId;
        this.language = language;
        this.stage = stage;
    }

    @Override
    public String toString() {
        return "Application{" + "id=" + id + ", applicationId=" + applicationId + ", language=" + language + ", stage=" + stage + "}";
    }
}
