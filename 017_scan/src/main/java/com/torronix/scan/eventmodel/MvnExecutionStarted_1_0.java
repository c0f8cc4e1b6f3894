/*
 * Field-less event; the type of the instance is its only content.
 */
package com.torronix.scan.eventmodel;

@MavenVersion
@MavenExtensionVersion
public class MvnExecutionStarted_1_0 implements EventData {
}
