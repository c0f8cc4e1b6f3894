/*
 * Turns Properties entries whose keys start with scan.tag., scan.value. or scan.link. into calls
 * on a PropertyListener. parse first collects every matching entry with its prefix stripped, then
 * sorts them by name and then value, and only then dispatches them. Listener calls therefore come
 * in a sorted order, whatever order the Properties table iterates in. Each PropertyType pairs its
 * key prefix with the listener method it calls.
 */
package com.torronix.scan.plugin.internal.events.dispatch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

public final class PropertiesEventParser {

    public interface PropertyListener {
        void onTag(String name);

        void onValue(String name, String value);

        void onLink(String name, String value);
    }

    public static void parse(
            Properties properties,
            PropertyListener listener
    ) {
        List<PropertyEntry> propertyEntries = new ArrayList<>();

        properties.forEach((BiConsumer<Object, Object> & Serializable) (key, value) -> {
            // Properties can hold non-string keys or values put there directly; such entries are
            // skipped rather than converted.
            if (!(key instanceof String) || !(value instanceof String)) {
                return;
            }

            String name = (String) key;
            String strValue = (String) value;
            // Prefixes are tried in enum order and the first match wins; keys with none of the
            // three prefixes are dropped. Example: scan.value.branch=main becomes a VALUE entry
            // named branch with value main.
            for (PropertyEntry.PropertyType type : PropertyEntry.PropertyType.values()) {
                if (name.startsWith(type.prefix)) {
                    name = name.substring(type.prefix.length());
                    propertyEntries.add(new PropertyEntry(name, strValue, type));
                    return;
                }
            }
        });

        // Sorting before any dispatch is what makes the listener order repeatable; an empty result
        // makes no listener calls.
        if (!propertyEntries.isEmpty()) {
            propertyEntries.sort(PropertyEntry.COMPARATOR);
            propertyEntries.forEach((Consumer<PropertyEntry> & Serializable) entry -> {
                entry.dispatch(listener);
            });
        }
    }

    private static final class PropertyEntry {

        /**
         * Compares only the stripped name and then the value, so a tag and a value entry with the
         * same name and value compare equal and keep their collection order, because List.sort is
         * stable.
         */
        static final Comparator<PropertyEntry> COMPARATOR = Comparator
                .comparing((Function<PropertyEntry, String> & Serializable) entry -> entry.name)
                .thenComparing((Function<PropertyEntry, String> & Serializable) entry -> entry.value);

        enum PropertyType {
            /**
             * Tag dispatch passes only the name, so the property value of a scan.tag. key never
             * reaches the listener.
             */
            TAG("scan.tag.", (BiConsumer<PropertyEntry, PropertyListener> & Serializable) (entry, listener) -> listener.onTag(entry.name)),
            VALUE("scan.value.", (BiConsumer<PropertyEntry, PropertyListener> & Serializable) (entry, listener) -> listener.onValue(entry.name, entry.value)),
            LINK("scan.link.", (BiConsumer<PropertyEntry, PropertyListener> & Serializable) (entry, listener) -> listener.onLink(entry.name, entry.value));

            final String prefix;
            final BiConsumer<PropertyEntry, PropertyListener> dispatcher;

            PropertyType(String prefix, BiConsumer<PropertyEntry, PropertyListener> dispatch) {
                this.prefix = prefix;
                this.dispatcher = dispatch;
            }
        }

        private final String name;
        private final String value;
        private final PropertyType type;

        PropertyEntry(String name, String value, PropertyType type) {
            this.name = name;
            this.value = value;
            this.type = type;
        }

        /**
         * Each entry calls the listener method that its type was built with.
         */
        void dispatch(PropertyListener listener) {
            type.dispatcher.accept(this, listener);
        }
    }

}
