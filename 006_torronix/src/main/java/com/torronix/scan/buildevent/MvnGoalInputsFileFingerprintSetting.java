/*
 * Event that records a single boolean flag saying whether file fingerprinting of goal inputs is
 * enabled.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.scan.model.Reportable;

@MavenEventData(since = "3.3.1")
@MavenExtensionEventData(since = "1.1", until = "1.10.5")
public class MvnGoalInputsFileFingerprintSetting implements Reportable {
    /**
     * A primitive boolean, so it always holds true or false and never null.
     */
    public final boolean enabled;

    @JsonCreator
    public MvnGoalInputsFileFingerprintSetting(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return "MvnGoalInputsFileFingerprintSetting_1_0{" +
            "enabled=" + enabled +
            '}';
    }
}
