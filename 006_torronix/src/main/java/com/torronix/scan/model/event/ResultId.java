package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.event.dependency.GraphResult;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ResultId implements Reportable {

    public final long id;
    public final GraphResult result;

    public ResultId(long id, GraphResult result) {
        this.id = id;
        this.result = result;
    }

    @Override
    public String toString() {
        return "ResultId{" + "id=" + id + ", result=" + result + "}";
    }
}
