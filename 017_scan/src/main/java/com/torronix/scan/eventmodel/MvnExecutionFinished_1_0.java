/*
 * Carries no data; an instance records only that this event type occurred.
 */
package com.torronix.scan.eventmodel;

@MavenVersion
@MavenExtensionVersion
public class MvnExecutionFinished_1_0 implements EventData {
}
