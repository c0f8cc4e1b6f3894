/*
 * Exposes a dynamic proxy of the extension whose handler reads the finished flag on every call.
 * Once markBuildFinished sets the flag, extension method calls are logged and ignored. The proxy
 * class is defined in a fresh, empty class loader whose parent loads the interface.
 */
package com.torronix.scan.plugin.internal.api;

import com.torronix.scan.plugin.internal.ScanLogger;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Wraps an extension in a proxy that ignores build scan calls once the build has finished.
 */
public final class BuildScanExtensionProxy {

    public final BuildScanExtensionInternal extension;
    /**
     * Volatile, so a handler call on another thread sees the flag as soon as it is set.
     */
    volatile boolean finished;


    public BuildScanExtensionProxy(BuildScanExtensionInternal extension, ScanLogger logger) {
        this.extension = (BuildScanExtensionInternal) Proxy.newProxyInstance(
            new URLClassLoader(new URL[0], BuildScanExtensionInternal.class.getClassLoader()),
            new Class<?>[]{BuildScanExtensionInternal.class},
            new ProxyInvocationHandler(this, logger, extension)
        );
    }

    public final void markBuildFinished() {
        finished = true;
    }

}
