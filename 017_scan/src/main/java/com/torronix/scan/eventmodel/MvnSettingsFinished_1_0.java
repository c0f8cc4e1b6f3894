/*
 * A field-less EventData type whose class and two annotations are its only content.
 */
package com.torronix.scan.eventmodel;

@MavenVersion
@MavenExtensionVersion
public class MvnSettingsFinished_1_0 implements EventData {
}
