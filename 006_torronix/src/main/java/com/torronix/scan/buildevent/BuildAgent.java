/*
 * Immutable description of the account and machine a build runs under: user name, local and public
 * host names, and a list of IP address strings, each marked @Describe. Jackson builds it through
 * the annotated constructor, and readers take the public final fields directly.
 */
package com.torronix.scan.buildevent;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.torronix.enterprise.util.Preconditions2;
import com.torronix.scan.model.Describe;
import com.torronix.scan.model.Reportable;

import java.util.List;

@Inspected(version = "3.3.1")
@SchemaVersion(version = "1.0")
public class BuildAgent implements Reportable {
  @Describe
  public final String username;
  @Describe
  public final String localHostname;
  @Describe
  public final String publicHostname;
  @Describe
  public final List<String> ipAddresses;

  @JsonCreator
  public BuildAgent(@Describe String username, @Describe String localHostname, @Describe String publicHostname, @Describe List<String> ipAddresses) {
    this.username = username;
    this.localHostname = localHostname;
    this.publicHostname = publicHostname;
    // Only the address list goes through Preconditions2.copyList; the three strings are stored as
    // given, nulls included.
    this.ipAddresses = Preconditions2.copyList(ipAddresses);
  }

  @Override
  public String toString() {
    // A null string prints as 'null' inside the quotes, so a missing host name shows as
    // publicHostname='null'.
    return "MvnBuildAgent_1_0{" +
        "username='" + username + '\'' +
        ", localHostname='" + localHostname + '\'' +
        ", publicHostname='" + publicHostname + '\'' +
        ", ipAddresses=" + ipAddresses +
        '}';
  }
}
