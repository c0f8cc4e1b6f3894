package com.torronix.scan.model.event;

import com.torronix.scan.maven.resolution.ResolutionResult;
import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class Result implements Reportable {

    public final long id;
    public final ResolutionResult result;

    public Result(long id, ResolutionResult result) {
        this.id = id;
        this.result = result;
    }

    @Override
    public String toString() {
        return "Result{" + "id=" + id + ", result=" + result + "}";
    }
}
