/*
 * Hashes each of the three ComponentIdentity kinds into a digest sink, tagging each kind with its
 * own number before its fields. These are the same three kinds that IdentifierIdentityMapper and
 * SelectorIdentityMapper produce.
 */
package com.torronix.scan.plugin.internal.dependencies;

import com.torronix.scan.eventmodel.dependencies.ComponentIdentity;
import com.torronix.scan.eventmodel.dependencies.ModuleComponentIdentity_1_0;
import com.torronix.scan.eventmodel.dependencies.ProjectComponentIdentity_1_0;
import com.torronix.scan.eventmodel.dependencies.UnknownTypeComponentIdentity_1_0;
import com.torronix.scan.plugin.internal.id.DigestSink;
import com.torronix.scan.plugin.internal.id.ValueHasher;

final class ComponentIdentitySerializer implements ValueHasher {

    static final ComponentIdentitySerializer INSTANCE = new ComponentIdentitySerializer();

    private ComponentIdentitySerializer() {}

    @Override
    public final void hashInto(Object value, DigestSink sink) {
        ComponentIdentity id = (ComponentIdentity) value;

        // The leading tag keeps kinds apart: for example, a project identity with path ":a" and an
        // unknown identity whose display name is ":a" hash different values (1 and 2) first.
        if (id instanceof ModuleComponentIdentity_1_0) {
            sink.put(0);
            ModuleComponentIdentity_1_0 moduleId = (ModuleComponentIdentity_1_0) id;
            sink.put(moduleId.group);
            sink.put(moduleId.module);
            sink.put(moduleId.version);
        } else if (id instanceof ProjectComponentIdentity_1_0) {
            sink.put(1);
            ProjectComponentIdentity_1_0 projectId = (ProjectComponentIdentity_1_0) id;
            sink.put(projectId.projectPath);
        } else if (id instanceof UnknownTypeComponentIdentity_1_0) {
            sink.put(2);
            UnknownTypeComponentIdentity_1_0 unknownId = (UnknownTypeComponentIdentity_1_0) id;
            sink.put(unknownId.displayName);
            sink.put(unknownId.className);
        } else {
            // Any other subclass is rejected, so a new identity kind needs a new tag here before
            // it can be given an id.
            throw new IllegalArgumentException("Unknown ComponentIdentity type: " + id.getClass().getName());
        }
    }

}
