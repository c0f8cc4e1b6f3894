/*
 * Immutable Reportable record of four agent fields. The constructor keeps the ipAddresses list by
 * reference, so later changes the caller makes to that list show through here, and any field may
 * be null.
 */
package com.torronix.scan.eventmodel.sbt;

import com.torronix.scan.model.Reportable;

import java.util.List;

public final class SbtBuildAgent_1_0 implements Reportable {

    public final String username;
    public final String localHostname;
    public final String publicHostname;
    public final List<String> ipAddresses;

    public SbtBuildAgent_1_0(String username, String localHostname, String publicHostname, List<String> ipAddresses) {
        this.username = username;
        this.localHostname = localHostname;
        this.publicHostname = publicHostname;
        this.ipAddresses = ipAddresses;
    }
}
