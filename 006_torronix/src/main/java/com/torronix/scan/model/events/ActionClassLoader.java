package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;

import java.util.Arrays;
import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class ActionClassLoader implements Reportable {

    public final long id;
    public final byte[] classLoaderHash;
    public final List<byte[]> actionClassLoaderHashes;
    public final List<String> actionClassNames;

    public ActionClassLoader(long id, byte[] classLoaderHash, List<byte[]> actionClassLoaderHashes, List<String> actionClassNames) {
        this.id = id;
        this.classLoaderHash = classLoaderHash;
        this.actionClassLoaderHashes = actionClassLoaderHashes;
        this.actionClassNames = actionClassNames;
    }

    @Override
    public String toString() {
        return "ActionClassLoader{" + "id=" + id + ", classLoaderHash=" + Arrays.toString(classLoaderHash) + ", actionClassLoaderHashes=" + actionClassLoaderHashes + ", actionClassNames=" + actionClassNames + "}";
    }
}
