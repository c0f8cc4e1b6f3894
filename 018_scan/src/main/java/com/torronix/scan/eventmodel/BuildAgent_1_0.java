/*
 * Holds four optional values for a build agent: a user name, local and public host names, and a
 * list of IP addresses, each bound from JSON by Jackson.
 */
package com.torronix.scan.eventmodel;

import com.torronix.scan.plugin.internal.dep.com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@GradleVersion
@PluginVersion
public class BuildAgent_1_0 implements EventData {

    @Nullable
    public final String username;
    @Nullable
    public final String localHostname;
    @Nullable
    public final String publicHostname;
    @Nullable
    public final List<String> ipAddresses;

    public BuildAgent_1_0(@JsonProperty("username") @Nullable String username,
                          @JsonProperty("localHostname") @Nullable String localHostname,
                          @JsonProperty("publicHostname") @Nullable String publicHostname,
                          @JsonProperty("ipAddresses") @Nullable List<String> ipAddresses) {
        this.username = username;
        this.localHostname = localHostname;
        this.publicHostname = publicHostname;
        this.ipAddresses = ipAddresses;
    }

}
