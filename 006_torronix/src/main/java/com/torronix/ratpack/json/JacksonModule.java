/*
 * Adds a Jackson abstract-type resolver that, for an interface, looks for a class with the same
 * package and the interface's simple name prefixed by "Immutable". It maps the interface to that
 * class only if the class implements it. In every other case it returns null, so Jackson falls
 * back to its usual handling.
 */
package com.torronix.ratpack.json;

import com.fasterxml.jackson.databind.AbstractTypeResolver;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.module.SimpleModule;

/**
 * Reads an abstract value type, such as AppPathConfig, as its expanded immutable class in the same
 * package, such as ImmutableAppPathConfig.
 */
public final class JacksonModule extends SimpleModule {

    public JacksonModule() {
        super("JacksonModule");
    }

    @Override
    public void setupModule(SetupContext context) {
        super.setupModule(context);
        context.addAbstractTypeResolver(new AbstractTypeResolver() {
            @Override
            public JavaType findTypeMapping(DeserializationConfig config, JavaType type) {
                Class<?> raw = type.getRawClass();
                // Abstract classes and concrete types are not remapped; only interfaces are.
                if (!raw.isInterface()) {
                    return null;
                }
                try {
                    // For com.x.AppPathConfig this loads com.x.ImmutableAppPathConfig with the
                    // interface's class loader, without initializing it.
                    Class<?> impl = Class.forName(raw.getPackageName() + ".Immutable" + raw.getSimpleName(), false, raw.getClassLoader());
                    return raw.isAssignableFrom(impl) ? config.constructType(impl) : null;
                } catch (ClassNotFoundException e) {
                    return null;
                }
            }
        });
    }
}
