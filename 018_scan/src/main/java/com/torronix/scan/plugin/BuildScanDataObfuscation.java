package com.torronix.scan.plugin;

import java.net.InetAddress;
import java.util.List;
import java.util.function.Function;

/**
 * Functions applied to the identifying values of the build's environment before they go into the
 * scan.
 */
public interface BuildScanDataObfuscation {

    void username(Function<? super String, ? extends String> obfuscator);

    void hostname(Function<? super String, ? extends String> obfuscator);

    void ipAddresses(Function<? super List<InetAddress>, ? extends List<String>> obfuscator);

    void externalProcessName(Function<? super String, ? extends String> obfuscator);
}
