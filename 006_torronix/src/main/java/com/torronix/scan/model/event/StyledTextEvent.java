package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.event.LogDetails.LogCategory;
import com.torronix.scan.model.event.LogDetails.StyledText;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class StyledTextEvent implements Reportable {

    public final LogCategory common;
    public final List<StyledText> spans;

    public StyledTextEvent(LogCategory common, List<StyledText> spans) {
        this.common = common;
        this.spans = spans;
    }

    @Override
    public String toString() {
        return "StyledTextEvent{" + "common=" + common + ", spans=" + spans + "}";
    }
}
