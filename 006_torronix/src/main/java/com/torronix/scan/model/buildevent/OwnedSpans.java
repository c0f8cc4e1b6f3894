/*
 * Immutable pairing of a list of StyledText spans with the SpanOwner they belong to; both are
 * stored as passed, and toString prints the spans through each StyledText's own toString.
 */
package com.torronix.scan.model.buildevent;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.buildevent.span.SpanOwner;
import com.torronix.scan.model.buildevent.span.StyledText;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class OwnedSpans implements Reportable {

    public final List<StyledText> spans;
    public final SpanOwner owner;

    public OwnedSpans(List<StyledText> spans, SpanOwner owner) {
        this.spans = spans;
        this.owner = owner;
    }

    @Override
    public String toString() {
        return "OwnedSpans{" + "spans=" + spans + ", owner=" + owner + "}";
    }
}
