package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.event.LogDetails.LogCategory;
import com.torronix.scan.model.event.LogDetails.Owner;
import com.torronix.scan.model.event.LogDetails.StyledText;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class OwnedSpansEvent implements Reportable {

    public final LogCategory common;
    public final List<StyledText> spans;
    public final Owner owner;

    public OwnedSpansEvent(LogCategory common, List<StyledText> spans, Owner owner) {
        this.common = common;
        this.spans = spans;
        this.owner = owner;
    }

    @Override
    public String toString() {
        return "OwnedSpansEvent{" + "common=" + common + ", spans=" + spans + ", owner=" + owner + "}";
    }
}
