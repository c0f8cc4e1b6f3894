/*
 * The same shape for build loading: keyed by build paths, it draws ids from the IdStore passed in
 * and also keeps it.
 */
package com.torronix.scan.plugin.internal.lifecycle;

import com.torronix.scan.plugin.internal.capture.BuildPaths;
import com.torronix.scan.plugin.internal.ids.IdRef;
import com.torronix.scan.plugin.internal.ids.IdStore;

final class LoadBuildIdRef extends IdRef<BuildPaths> {
    final IdStore idStore;

    LoadBuildIdRef(BuildPaths buildPath, IdStore idStore) {
        super(idStore, buildPath);
        this.idStore = idStore;
    }
}
