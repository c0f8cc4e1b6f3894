/*
 * Field-less event whose toString prints only its label with empty braces.
 */
package com.torronix.scan.buildevent;

import com.torronix.scan.model.Reportable;

@MavenEventData(since = "3.3.1")
@MavenExtensionEventData(since = "1.0")
public class MvnExecutionStarted implements Reportable {
    @Override
    public String toString() {
        return "MvnExecutionStarted_1_0{" +
            '}';
    }
}
