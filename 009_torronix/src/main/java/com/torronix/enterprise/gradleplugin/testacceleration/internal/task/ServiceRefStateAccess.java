/*
 * Builds a StateAccess from the plugin service that Gradle exposes through its service reference.
 * The test-acceleration service is resolved again on each use instead of being held. When that
 * service shares this class loader, StateAccess.create receives a serializable lambda ref.
 * Otherwise a dynamic proxy and a StateAccess are built inside the service's loader, and the
 * result is proxied back.
 */
package com.torronix.enterprise.gradleplugin.testacceleration.internal.task;

import com.torronix.util.ProxyCaster;
import com.torronix.scan.plugin.internal.GradleServices;
import com.torronix.scan.plugin.internal.StateAccess;
import com.torronix.scan.plugin.internal.classloading.ClassLoading;
import com.torronix.scan.plugin.internal.service.ExternalPluginService;
import com.torronix.scan.plugin.internal.service.PluginServiceAccessor;
import com.torronix.scan.plugin.internal.service.PluginServiceRef;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.Objects;

import org.gradle.api.Project;
import org.gradle.internal.enterprise.GradleEnterprisePluginService;
import org.gradle.internal.enterprise.GradleEnterprisePluginServiceRef;

class ServiceRefStateAccess implements StateAccessSource {

    private final GradleEnterprisePluginServiceRef serviceRef;

    ServiceRefStateAccess(Project project) {
        // The ref is fetched once, at construction, from the project's Gradle services;
        // getStateAccess dereferences it later, whenever it is called.
        this.serviceRef = GradleServices.of(project.getGradle()).get(GradleEnterprisePluginServiceRef.class);
    }

    @Override
    public StateAccess getStateAccess() {
        Object service = findPluginService(serviceRef);
        if (service != null) {
            if (service instanceof ExternalPluginService) {
                // The lambda resolves the service again on every call, and requireNonNull fails
                // fast if the service is gone after the initial check. The intersection cast makes
                // the ref serializable.
                return StateAccess.create((PluginServiceRef & Serializable) () -> (ExternalPluginService) Objects.requireNonNull(findPluginService(serviceRef)));
            } else {
                return ProxyCaster.cast(createStateAccessProxy(service.getClass().getClassLoader(), serviceRef), StateAccess.class);
            }
        } else {
            return null;
        }
    }

    private static Object findPluginService(GradleEnterprisePluginServiceRef serviceRef) {
        GradleEnterprisePluginService service = serviceRef.get();
        if (service == null) {
            return null;
        } else if (TestConfigurer.class.getClassLoader().equals(service.getClass().getClassLoader())) {
            return ((PluginServiceAccessor) service).getPluginServiceForTestAcceleration();
        } else {
            return PluginServiceAccessor.obtainPluginServiceForTestAccelerationViaReflection(service);
        }
    }

    private static Object createStateAccessProxy(ClassLoader targetClassloader, GradleEnterprisePluginServiceRef gradleEnterprisePluginServiceRef) {
        try {
            // Both interfaces are loaded by name from the target loader, so the proxy and the
            // create call match the types that loader sees. The proxy ignores the method and its
            // arguments and returns the freshly resolved plugin service.
            Class<?> stateAccessInterface = ClassLoading.load(StateAccess.class.getName(), targetClassloader);
            Class<?> pluginServiceRefInterface = ClassLoading.load(PluginServiceRef.class.getName(), targetClassloader);
            Object serviceImpl = Proxy.newProxyInstance(targetClassloader, new Class[]{pluginServiceRefInterface}, (InvocationHandler & Serializable) (proxy, method, args) -> ServiceRefStateAccess.findPluginService(gradleEnterprisePluginServiceRef));
            return stateAccessInterface.getDeclaredMethod("create", pluginServiceRefInterface).invoke(null, serviceImpl);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // Any reflection failure, including an exception thrown inside create, is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }
}
