/*
 * Source of yes/no answers for the license prompt; a null answer means no answer was obtained.
 */
package com.torronix.scan.plugin.internal.api;

interface LicenseAsker {
    boolean isInteractive();
    Boolean askYesNo(String question);
}
