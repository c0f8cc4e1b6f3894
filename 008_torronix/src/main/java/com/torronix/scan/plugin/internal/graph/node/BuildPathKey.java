/*
 * Id reference for one build path, built from the build path and the id store it draws on.
 */
package com.torronix.scan.plugin.internal.graph.node;

import com.torronix.scan.plugin.internal.capture.BuildPaths;
import com.torronix.scan.plugin.internal.ids.IdRef;
import com.torronix.scan.plugin.internal.ids.IdStore;

final class BuildPathKey extends IdRef<BuildPaths> {

    BuildPathKey(BuildPaths buildPaths, IdStore idStore) {
        super(idStore, buildPaths);
    }
}
