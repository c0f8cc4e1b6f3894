/*
 * Deletes a file or directory tree depth first, children before their directory, without following
 * symbolic links. Each IOException is recorded instead of stopping the walk, and the recorded
 * failure is thrown as one UncheckedIOException when the walker closes. The whole tree is then
 * tried once more, and a second failure is added as suppressed to the first. A path that is
 * already gone counts as deleted.
 */
package com.torronix.enterprise.testdistribution.recursivedelete;

import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import org.gradle.internal.classpath.declarations.NioFileInterceptors;

public class FileDeleter {

    public static void delete(Path path) {
        // The intersection cast makes the method-reference lambda serializable.
        deleteWithRetry(path, (Deleter & Serializable) Files::delete);
    }

    static void deleteWithRetry(Path path, Deleter deleter) {
        try {
            deleteTree(path, deleter);
        } catch (UncheckedIOException firstException) {
            try {
                deleteTree(path, deleter);
            } catch (UncheckedIOException secondException) {
                firstException.addSuppressed(secondException);
                throw firstException;
            }
        }
    }

    static void deleteTree(Path path, Deleter deleter) {
        // close runs after run and throws the collected failure, if there is one.
        try (DeleteWalker walker = new DeleteWalker(path, deleter)) {
            walker.run();
        }
    }

    @FunctionalInterface
    interface Deleter {

        void delete(Path path) throws IOException;

    }

    private static class DeleteWalker implements AutoCloseable {

        private final Path root;
        private final Deleter deleter;
        private UncheckedIOException failure;
        private Path lastFailed;

        DeleteWalker(Path root, Deleter deleter) {
            this.root = root;
            this.deleter = deleter;
        }

        void run() {
            deleteRecursively(root);
        }

        private void deleteRecursively(Path path) {
            try {
                // NOFOLLOW_LINKS makes a symlink to a directory get deleted itself, leaving the
                // target's contents alone.
                if (NioFileInterceptors.intercept_isDirectory(path, new LinkOption[] { LinkOption.NOFOLLOW_LINKS }, "com.torronix.enterprise.testdistribution.a.a.d.a$a")) {
                    try (DirectoryStream<Path> stream = NioFileInterceptors.intercept_newDirectoryStream(path, "com.torronix.enterprise.testdistribution.a.a.d.a$a")) {
                        for (Path child : stream) {
                            deleteRecursively(child);
                        }
                    }
                }
                // Reached after all children have been attempted, so the directory should be empty
                // by now.
                deleter.delete(path);
            } catch (NoSuchFileException ignored) {
                // this is what we're trying to do after all
            } catch (IOException e) {
                recordFailure(path, e);
            }
        }

        private void recordFailure(Path path, IOException e) {
            addFailure(path, e);
            lastFailed = path;
        }

        private void addFailure(Path path, IOException e) {
            // A child's failure makes its parent directory's delete fail as well. For example, if
            // a/b fails, lastFailed is a/b, and a's later failure is skipped because a is the
            // parent of a/b.
            if (lastFailed != null && lastFailed.getParent().equals(path)) {
                // we already recorded this exception in the child
                return;
            }
            if (failure == null) {
                // The first failure becomes the cause; later ones are attached as suppressed
                // exceptions.
                this.failure = new UncheckedIOException("Failed to delete recursively: " + root, e);
            } else {
                this.failure.addSuppressed(e);
            }
        }

        @Override
        public void close() {
            if (failure != null) {
                throw failure;
            }
        }

    }

}
