/*
 * Holds the ordered list of ComponentIdentity classes whose positions serve as type indexes. It is
 * only a holder for the constant: the private constructor prevents instances, and TYPES is a
 * static, package-private field.
 */
package com.torronix.scan.agent.serialization.scan.serializer.kryo;

import com.torronix.scan.eventmodel.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.dependencies.ModuleComponentIdentity_1_0;
import com.torronix.scan.eventmodel.dependencies.ModuleComponentIdentity_1_1;
import com.torronix.scan.eventmodel.dependencies.ModuleComponentIdentity_1_2;
import com.torronix.scan.eventmodel.dependencies.ProjectComponentIdentity_1_0;
import com.torronix.scan.eventmodel.dependencies.ProjectComponentIdentity_1_1;
import com.torronix.scan.eventmodel.dependencies.ProjectComponentIdentity_1_2;
import com.torronix.scan.eventmodel.dependencies.ProjectComponentIdentity_1_3;
import com.torronix.scan.eventmodel.dependencies.UnknownTypeComponentIdentity_1_0;
import com.torronix.scan.eventmodel.dependencies.UnknownTypeComponentIdentity_1_1;
import com.torronix.scan.eventmodel.dependencies.UnknownTypeComponentIdentity_1_2;

import java.util.Arrays;
import java.util.List;

/**
 * The identity classes that ComponentIdentityCodec knows. A class's position here is the type
 * index written before its fields, so the order is the one of the codec's cases.
 */
final class ComponentIdentityTypes {

    /**
     * Indexes run from 0 for ModuleComponentIdentity_1_0 to 9 for
     * UnknownTypeComponentIdentity_1_2. Appending a class keeps every existing index, while
     * inserting one shifts all the classes that follow. Arrays.asList gives a fixed-size list, so
     * add and remove throw UnsupportedOperationException.
     */
    static final List<Class<? extends ComponentIdentity>> TYPES = Arrays.asList(
        ModuleComponentIdentity_1_0.class,
        ModuleComponentIdentity_1_1.class,
        ModuleComponentIdentity_1_2.class,
        ProjectComponentIdentity_1_0.class,
        ProjectComponentIdentity_1_1.class,
        ProjectComponentIdentity_1_2.class,
        ProjectComponentIdentity_1_3.class,
        UnknownTypeComponentIdentity_1_0.class,
        UnknownTypeComponentIdentity_1_1.class,
        UnknownTypeComponentIdentity_1_2.class);

    private ComponentIdentityTypes() {
    }
}
