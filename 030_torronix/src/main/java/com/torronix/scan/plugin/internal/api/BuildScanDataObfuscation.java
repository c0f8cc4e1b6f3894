/*
 * Lets callers supply functions that map a username, or a list of IP addresses, to replacement
 * string values.
 */
package com.torronix.scan.plugin.internal.api;

import java.net.InetAddress;
import java.util.List;

public interface BuildScanDataObfuscation {

    void username(Obfuscator<String, String> usernameObfuscator);

    void ipAddresses(Obfuscator<List<InetAddress>, List<String>> ipAddressListObfuscator);

    interface Obfuscator<I, O> {
        O obfuscate(I input);
    }

}
