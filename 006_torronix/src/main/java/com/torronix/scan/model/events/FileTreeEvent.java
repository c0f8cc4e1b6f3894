/*
 * Immutable holder of a file tree: an id, the CacheDirectory of the tree's file, a root hash and a
 * list of FileHashNode children.
 */
package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.events.execution.FileHashNode;
import com.torronix.scan.model.events.filesystem.CacheDirectory;

import java.util.Arrays;
import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class FileTreeEvent implements Reportable {

    public final long id;
    public final CacheDirectory file;
    public final byte[] rootHash;
    public final List<FileHashNode> children;

    public FileTreeEvent(long id, CacheDirectory file, byte[] rootHash, List<FileHashNode> children) {
        this.id = id;
        this.file = file;
        // Keeps the same array the caller passed.
        this.rootHash = rootHash;
        this.children = children;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the bytes themselves; plain string concatenation would print only
        // the array's type and identity hash.
        return "FileTreeEvent{" + "id=" + id + ", file=" + file + ", rootHash=" + Arrays.toString(rootHash) + ", children=" + children + "}";
    }
}
