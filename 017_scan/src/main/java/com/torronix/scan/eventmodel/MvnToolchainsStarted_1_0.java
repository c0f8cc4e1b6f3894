/*
 * A field-less EventData type whose class and two annotations are its only content.
 */
package com.torronix.scan.eventmodel;

@MavenVersion
@MavenExtensionVersion
public class MvnToolchainsStarted_1_0 implements EventData {
}
