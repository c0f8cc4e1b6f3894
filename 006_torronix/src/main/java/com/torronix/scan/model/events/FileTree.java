package com.torronix.scan.model.events;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.events.file.FileRef;
import com.torronix.scan.model.events.tree.TreeNode;

import java.util.Arrays;
import java.util.List;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class FileTree implements Reportable {

    public final long id;
    public final FileRef file;
    public final byte[] rootHash;
    public final List<TreeNode> children;

    public FileTree(long id, FileRef file, byte[] rootHash, List<TreeNode> children) {
        this.id = id;
        this.file = file;
        this.rootHash = rootHash;
        this.children = children;
    }

    @Override
    public String toString() {
        return "FileTree{" + "id=" + id + ", file=" + file + ", rootHash=" + Arrays.toString(rootHash) + ", children=" + children + "}";
    }
}
