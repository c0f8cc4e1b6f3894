/*
 * Describes the machine and user behind a build: user name, local and public host names, and IP
 * addresses, with every field marked @Nullable. Values are set once through the Jackson creator
 * constructor.
 */
package com.torronix.scan.eventmodel;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

import static com.torronix.scan.eventmodel.Preconditions.checkNonNullValues;

@GradleVersion(since = "2.0")
@PluginVersion(since = "1.0")
public class BuildAgent_1_0 implements EventData {

    @Nullable
    public final String username;

    @Nullable
    public final String localHostname;

    @Nullable
    public final String publicHostname;

    @Nullable
    public final List<String> ipAddresses;

    @JsonCreator
    public BuildAgent_1_0(@Nullable String username, @Nullable String localHostname, @Nullable String publicHostname, @Nullable List<String> ipAddresses) {
        this.username = username;
        this.localHostname = localHostname;
        this.publicHostname = publicHostname;
        // The address list is the only argument passed through a check, checkNonNullValues on its
        // elements; the three strings are assigned as given.
        this.ipAddresses = checkNonNullValues(ipAddresses);
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes, so a null name prints as 'null'.
        return "BuildAgent_1_0{" +
                "username='" + username + '\'' +
                ", localHostname='" + localHostname + '\'' +
                ", publicHostname='" + publicHostname + '\'' +
                ", ipAddresses=" + ipAddresses +
                '}';
    }

}
