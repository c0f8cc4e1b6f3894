/*
 * Holds a sender and recipient address for admin notifications, bound from JSON through the
 * constructor, which rejects a configuration where exactly one of the two is set.
 */
package com.torronix.ratpack.email;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.obfuscation.KeepName;
import com.torronix.obfuscation.KeepProperties;

@KeepName
@KeepProperties
public final class AdminNotificationEmailConfig {
    public final String from;
    public final String to;

    @JsonCreator
    public AdminNotificationEmailConfig(String from, String to) {
        this.from = from;
        this.to = to;
        // Both null or both set passes; one alone throws.
        if ((from == null) != (to == null)) {
            throw new IllegalStateException("partial configuration of " + this);
        }
    }

    @Override
    public String toString() {
        return "AdminNotificationEmailConfig{" +
                "from='" + from + '\'' +
                ", to='" + to + '\'' +
                '}';
    }
}
