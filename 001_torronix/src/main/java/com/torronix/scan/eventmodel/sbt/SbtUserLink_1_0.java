/*
 * Pairs a label with a URL string. Both are stored as given, with no format check on the URL.
 */
package com.torronix.scan.eventmodel.sbt;

import com.torronix.scan.model.Reportable;

public final class SbtUserLink_1_0 implements Reportable {

    public final String label;
    public final String url;

    public SbtUserLink_1_0(String label, String url) {
        this.label = label;
        this.url = url;
    }
}
