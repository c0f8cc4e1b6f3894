/*
 * Models a path as a chain of child nodes ending at a root. A node's ref is built lazily by
 * calling the root's factory with the root's type and the path joined from the root down to the
 * node, then cached in that node.
 */
package com.torronix.scan.plugin.internal.fileref;

import java.util.function.BiFunction;

/**
 * A path as a file ref: a root, or a name under its parent node. Its ref is made once, from the
 * root's type and the path below the root.
 */
public abstract class FileRefNode<M> {

    private M fileRef;

    public final M fileRef() {
        // Null means the ref is not built yet, so a factory that returns null is called again on
        // each request.
        if (fileRef == null) {
            fileRef = root().create(relativePath());
        }
        return fileRef;
    }

    abstract RootNode<?, M> root();

    abstract String relativePath();

    static final class RootNode<R, M> extends FileRefNode<M> {
        private final R type;
        private final BiFunction<R, String, M> factory;
        private final String path;

        RootNode(R type, BiFunction<R, String, M> factory, String path) {
            this.type = type;
            this.factory = factory;
            this.path = path;
        }

        M create(String relativePath) {
            return factory.apply(type, relativePath);
        }

        @Override
        RootNode<?, M> root() {
            return this;
        }

        @Override
        String relativePath() {
            return path;
        }
    }

    static final class ChildNode<M> extends FileRefNode<M> {
        private final FileRefNode<M> parent;
        private final String name;

        ChildNode(FileRefNode<M> parent, String name) {
            this.parent = parent;
            this.name = name;
        }

        @Override
        RootNode<?, M> root() {
            return parent.root();
        }

        @Override
        String relativePath() {
            String parentPath = parent.relativePath();
            // Adds a slash only where one is needed. With name "a", a root path "" gives "a",
            // "lib/" gives "lib/a", and "lib" gives "lib/a". Deeper nodes build on their parent's
            // joined path.
            return parentPath.isEmpty() || parentPath.endsWith("/") ? parentPath + name : parentPath + "/" + name;
        }
    }
}
