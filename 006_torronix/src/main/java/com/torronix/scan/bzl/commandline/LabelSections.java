/*
 * Holds one label string with a list of long section ids; the list is stored as passed, without a
 * copy, and toString prints it through the list's own toString.
 */
package com.torronix.scan.bzl.commandline;

import com.torronix.scan.model.Reportable;

import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class LabelSections implements Reportable {

    public final String label;
    public final List<Long> sections;

    public LabelSections(String label, List<Long> sections) {
        this.label = label;
        this.sections = sections;
    }

    @Override
    public String toString() {
        return "LabelSections{" + "label=" + label + ", sections=" + sections + "}";
    }
}
