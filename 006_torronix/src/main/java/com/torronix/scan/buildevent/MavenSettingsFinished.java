/*
 * Field-free event record whose toString always returns the same fixed text.
 */
package com.torronix.scan.buildevent;

import com.torronix.scan.model.Reportable;

@Since(version = "3.3.1")
@EventVersion(version = "1.0")
public class MavenSettingsFinished implements Reportable {
    @Override
    public String toString() {
        return "MvnSettingsFinished_1_0{" +
                '}';
    }
}
