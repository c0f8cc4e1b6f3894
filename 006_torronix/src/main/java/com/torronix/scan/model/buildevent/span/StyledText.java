/*
 * Immutable span of text with a list of style strings; the list is the caller's object, not a
 * copy, and toString prints the text followed by it.
 */
package com.torronix.scan.model.buildevent.span;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class StyledText implements Reportable {

    public final String text;
    public final List<String> styles;

    public StyledText(String text, List<String> styles) {
        this.text = text;
        this.styles = styles;
    }

    @Override
    public String toString() {
        return "StyledText{" + "text=" + text + ", styles=" + styles + "}";
    }
}
