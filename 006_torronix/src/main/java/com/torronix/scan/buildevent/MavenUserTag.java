/*
 * Immutable event record holding a single tag string, checked through Preconditions2.checkNotNull
 * and printed in single quotes by toString.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Reportable;

@Since(version = "3.3.1")
@EventVersion(version = "1.0")
public class MavenUserTag implements Reportable {
    public final String tag;

    @JsonCreator
    public MavenUserTag(String tag) {
        // The value returned by Preconditions2.checkNotNull is the one stored.
        this.tag = Preconditions2.checkNotNull(tag);
    }

    @Override
    public String toString() {
        return "MvnUserTag_1_0{" +
            "tag='" + tag + '\'' +
            '}';
    }
}
