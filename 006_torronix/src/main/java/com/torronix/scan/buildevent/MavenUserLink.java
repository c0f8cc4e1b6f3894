/*
 * Immutable event record pairing a label with a URL string. Both pass through
 * Preconditions2.checkNotNull, and toString prints each in single quotes.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Reportable;

@Since(version = "3.3.1")
@EventVersion(version = "1.0")
public class MavenUserLink implements Reportable {
    public final String label;
    public final String url;

    @JsonCreator
    public MavenUserLink(String label, String url) {
        // The label is checked before the url, following parameter order.
        this.label = Preconditions2.checkNotNull(label);
        this.url = Preconditions2.checkNotNull(url);
    }

    @Override
    public String toString() {
        return "MvnUserLink_1_0{" +
            "label='" + label + '\'' +
            ", url='" + url + '\'' +
            '}';
    }
}
