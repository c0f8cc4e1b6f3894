/*
 * Event that records the name of a default charset as a string, which must be non-null and is set
 * through the @JsonCreator constructor.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Reportable;

@MavenEventData(since = "3.3.1")
@MavenExtensionEventData(since = "1.0")
public class MvnEncoding implements Reportable {
    public final String defaultCharset;

    @JsonCreator
    public MvnEncoding(String defaultCharset) {
        // The name is passed through Preconditions2.checkNotNull before it is assigned.
        this.defaultCharset = Preconditions2.checkNotNull(defaultCharset);
    }

    @Override
    public String toString() {
        return "MvnEncoding_1_0{" +
            "defaultCharset='" + defaultCharset + '\'' +
            '}';
    }
}
