/*
 * Builds a JDK dynamic proxy that implements an interface by forwarding each call to a delegate
 * matched by method name and argument types, not by a shared type. Argument proxies are unwrapped
 * to their delegates before a call. Results whose declared type is a DelegateHolder are wrapped in
 * a new proxy, so returned objects stay proxied. Default interface methods run their own bodies,
 * and both method lookups are cached per proxy.
 */
package com.torronix.proxy;

import java.lang.invoke.MethodHandle;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nullable;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.reflect.MethodUtils;

public class DelegatingProxy {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <S, T extends DelegateHolder<S>>  T delegatingProxy(S delegate, Class<T> type) {

        // Both caches belong to this one proxy. Default methods are keyed by the interface Method;
        // delegate methods by the interface Method and the argument runtime types.
        ConcurrentMap<Method, MethodHandle> defaultMethods = new ConcurrentHashMap<>();
        ConcurrentMap<List<Object>, Method> delegateMethods = new ConcurrentHashMap<>();
  
        InvocationHandler handler = (proxy, method, wrappedArgs) -> {
            try {
                // getDelegate is the only method declared on DelegateHolder, so the proxy answers
                // it with the raw delegate and its throwing default body is never reached.
                if (method.getDeclaringClass() == DelegateHolder.class) {
                    return delegate;
                }

                // A proxy argument becomes its delegate, so the delegate receives its own types.
                // wrappedArgs is null for a method without parameters.
                Object[] args = wrappedArgs == null ? null : unwrapArguments(wrappedArgs);
                // Default methods of type and of the interfaces it extends run their interface body
                // against the proxy, so calls they make come back through this handler.
                if (method.isDefault()) {
                    // The default body is invoked with the original wrapped arguments, not the
                    // unwrapped ones.
                    return defaultMethods.computeIfAbsent(method, m -> defaultMethodHandle(proxy, method)).invokeWithArguments(wrappedArgs);
                } else {
                    // The delegate method is chosen from the argument runtime types and then reused
                    // for later calls of the same interface method with the same argument types.
                    List<Object> key = Arrays.asList(method, args == null ? null : Arrays.asList(parameterTypesOf(method, args)));
                    Object delegateResult = delegateMethods.computeIfAbsent(key, k -> findDelegateMethod(delegate, method, args)).invoke(delegate, args);
                    // A non-null result is wrapped when the declared return type is assignable to
                    // DelegateHolder, and that return type becomes the new proxy's interface. Null
                    // results and all other types pass through as they are.
                    return (delegateResult != null && DelegateHolder.class.isAssignableFrom(method.getReturnType()) ? wrapResult(delegateResult, method.getReturnType()) : delegateResult);
                }
            } catch (InvocationTargetException e) {
                // Rethrows the delegate's own exception rather than the reflective wrapper around
                // it.
                throw e.getCause();
            }
        };

        // The proxy class is defined in type's class loader and implements only type.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, handler));
    }

    private static Object[] unwrapArguments(Object[] args) {
        return Arrays.stream(args).map(arg -> arg instanceof DelegateHolder ? ((DelegateHolder)arg).getDelegate() : arg).toArray();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object wrapResult(Object delegate, Class type) {
        return DelegatingProxy.delegatingProxy(delegate, type);
    }

    private static MethodHandle defaultMethodHandle(Object proxy, Method method) {
        return com.torronix.util.reflect.DefaultMethodHandles.forProxy(proxy, method);
    }

    private static Method findDelegateMethod(Object delegate, Method method, @Nullable Object[] args) {
        try {
            // getMatchingMethod accepts compatible, possibly inherited, methods. A failed lookup
            // surfaces as an IllegalStateException naming the delegate class and method.
            Class<?>[] parameterTypes = args != null ? parameterTypesOf(method, args) : ArrayUtils.EMPTY_CLASS_ARRAY;
            Method result = MethodUtils.getMatchingMethod(delegate.getClass(), method.getName(), parameterTypes);
            // Allows a non-public delegate method to be invoked through reflection.
            result.setAccessible(true);
            return result;
        } catch (Exception e) {
            throw new IllegalStateException("Can't find delegate method " + delegate.getClass().getSimpleName() + "#" + method.getName(), e);
        }
    }

    private static Class<?>[] parameterTypesOf(Method method, Object[] args) {
        // getParameterTypes returns a fresh array, so overwriting its slots leaves the Method
        // untouched. Each non-null argument's runtime class replaces the declared type at its
        // index.
        Class<?>[] parameterTypes = method.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            if (args[i] != null) {
                parameterTypes[i] = args[i].getClass();
            }
        }
        return parameterTypes;
    }

    /**
     * Interface that any proxied type must extend. The proxy supplies getDelegate itself, so the
     * throwing default runs only on an object that is not such a proxy.
     */
    public interface DelegateHolder<T> {
        default T getDelegate() {
            throw new IllegalStateException("Should have been injected by the proxy");
        }
    }
}
