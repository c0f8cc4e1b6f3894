/*
 * Hooks download capture into Gradle through a build operation service that is found only by
 * reflection. register first resolves the service and the listener interface through
 * getListenerBridge, and stops quietly when either is missing. Otherwise it builds a
 * DownloadListenerContext whose start and finish actions share one id mapper and one operation-id
 * map. It wraps that context in a dynamic proxy that implements the listener interface and hands
 * the proxy to the service's addListener. A ListenerRemover holding the same proxy is queued on
 * cacheActions so the listener can later be detached.
 */
package com.torronix.scan.plugin.internal.download;

import com.torronix.scan.eventmodel.Nullable;
import com.torronix.scan.plugin.internal.capture.buildcache.CacheActions;
import com.torronix.scan.plugin.internal.event.EventWriter;
import com.torronix.scan.plugin.internal.id.DigestIdMapper;
import com.torronix.scan.plugin.internal.id.IdMapper;
import com.torronix.scan.plugin.internal.id.SynchronizedIdMapper;
import com.torronix.scan.plugin.internal.reflect.Reflect;
import com.torronix.scan.transport.serial.TypeFieldSpec;

import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.gradle.api.invocation.Gradle;
import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;

/**
 * Registers a listener with the Gradle Build Operation listener mechanism.
 *
 * This uses Gradle internal APIs.
 */
final class BuildOperationListenerSetup {

    private static final Logger logger = Logging.getLogger(BuildOperationListenerSetup.class);

    static void register(final EventWriter sink, Gradle gradle, CacheActions cacheActions) {

        BuildOperationListenerBridge buildOperationListenerBridge = getListenerBridge(gradle);

        // A null bridge means the running Gradle lacks the service or its listener interface, so
        // no listener is added and no remover is queued.
        if (buildOperationListenerBridge == null) {
            return;
        }

        // Start ids are derived by hashing each DownloadStartInfo's location, content type and
        // content length through DownloadSerializer; the mapper is wrapped for synchronized
        // access.
        final IdMapper idMapper = SynchronizedIdMapper.synchronize(DigestIdMapper.create(new DownloadSerializer()));
        // Maps a build operation id to the download id assigned at start; DownloadStartedAction
        // writes to it, DownloadFinishedAction drains it, and it is wrapped for synchronized
        // access.
        Map<Object, Long> infoIdMappings = Collections.synchronizedMap(new HashMap<Object, Long>());
        // These three lookups use the class loader that loaded this package, not the Gradle class
        // loader used in getListenerBridge.
        Class<?> downloadDetailsClass = Reflect.findClass(
            "org.gradle.internal.resource.transfer.DownloadBuildOperationDescriptor",
            BuildOperationListenerBridge.class.getClassLoader()
        );
        Class<?> buildOperationClass = Reflect.findClass(
            "org.gradle.internal.progress.BuildOperationInternal",
            BuildOperationListenerBridge.class.getClassLoader()
        );
        Class<?> buildOperationResult = Reflect.findClass(
            "org.gradle.internal.progress.OperationResult",
            BuildOperationListenerBridge.class.getClassLoader()
        );
        DownloadListenerContext context = new DownloadListenerContext(
            downloadDetailsClass,
            buildOperationClass,
            buildOperationResult,
            new DownloadStartedAction(sink, idMapper, infoIdMappings),
            new DownloadFinishedAction(sink, infoIdMappings)
        );

        Class<?> listenerInterface = buildOperationListenerBridge.listenerInterface;
        // The proxy forwards every listener call to ListenerInvocationHandler, which decides from
        // the method name whether the call is a download start or a download finish.
        Object listener = Proxy.newProxyInstance(
            new URLClassLoader(new URL[0], listenerInterface.getClassLoader()), // An isolated class loader
            new Class<?>[]{listenerInterface},
            new ListenerInvocationHandler(context)
        );
        // addListener is found by reflection on the service's runtime class, with the listener
        // interface as its single parameter type, and is then invoked with the proxy.
        Reflect.methodInvoker(
            buildOperationListenerBridge.target.getClass(),
            "addListener",
            void.class,
            listenerInterface
        ).invoke(buildOperationListenerBridge.target, listener);

        // The remover holds this exact proxy instance, so removeListener later receives the same
        // object that addListener got.
        cacheActions.addAction(new ListenerRemover(buildOperationListenerBridge, listener));
    }

    @Nullable
    private static BuildOperationListenerBridge getListenerBridge(Gradle gradle) {
        // Classes are resolved through the loader of the Gradle object's runtime class; each
        // missing piece is logged at debug level and yields null rather than an exception.
        ClassLoader gradleClassloader = gradle.getClass().getClassLoader();

        // Looked up by name, as the class may not exist in the running Gradle version
        String buildOperationServiceClassName = "org.gradle.internal.progress.BuildOperationService";
        Class<?> buildOperationServiceClass = Reflect.findClass(buildOperationServiceClassName, gradleClassloader);
        if (buildOperationServiceClass == null) {
            logger.debug("Will not capture build operations due to class {} not being available", buildOperationServiceClassName);
            return null;
        }

        // Looked up by name, as the class may not exist in the running Gradle version
        String buildOperationListenerClassName = "org.gradle.internal.progress.BuildOperationListener";
        Class<?> buildOperationListenerClass = Reflect.findClass(buildOperationListenerClassName, gradleClassloader);
        if (buildOperationListenerClass == null) {
            logger.debug("Will not capture build operations due to class {} not being available", buildOperationListenerClassName);
            return null;
        }

        // Reached only once both classes exist; a null service also stops capture.
        Object service = TypeFieldSpec.requireService(gradle, buildOperationServiceClass);
        if (service == null) {
            logger.debug("Will not capture build operations due to service {} not being available", buildOperationServiceClass);
            return null;
        }
        return new BuildOperationListenerBridge(service, buildOperationListenerClass);
    }
}
