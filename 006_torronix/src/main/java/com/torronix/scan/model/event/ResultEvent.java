package com.torronix.scan.model.event;

import com.torronix.scan.eventmodel.exception.ExceptionTree_1_0;
import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ResultEvent implements Reportable {

    public final long id;
    public final long readContentLength;
    public final ExceptionTree_1_0 failure;

    public ResultEvent(long id, long readContentLength, ExceptionTree_1_0 failure) {
        this.id = id;
        this.readContentLength = readContentLength;
        this.failure = failure;
    }

    @Override
    public String toString() {
        return "ResultEvent{" + "id=" + id + ", readContentLength=" + readContentLength + ", failure=" + failure + "}";
    }
}
