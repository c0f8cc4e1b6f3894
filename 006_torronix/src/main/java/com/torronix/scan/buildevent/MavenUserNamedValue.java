/*
 * Immutable event record holding a key and a value string. Only the key passes through
 * Preconditions2.checkNotNull.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Reportable;

@Since(version = "3.3.1")
@EventVersion(version = "1.0")
public class MavenUserNamedValue implements Reportable {
    public final String key;

    @Describe
    public final String value;

    @JsonCreator
    public MavenUserNamedValue(String key, @Describe String value) {
        this.key = Preconditions2.checkNotNull(key);
        // value carries @Describe and is stored unchecked, so null is kept and prints as
        // value='null'.
        this.value = value;
    }

    @Override
    public String toString() {
        return "MvnUserNamedValue_1_0{" +
            "key='" + key + '\'' +
            ", value='" + value + '\'' +
            '}';
    }
}
