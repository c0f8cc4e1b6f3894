/*
 * Marker event with no fields; only its presence carries meaning.
 */
package com.torronix.scan.eventmodel;

@PluginVersion
@GradleVersion
public class GradleLoaded_1_0 implements EventData {
}
