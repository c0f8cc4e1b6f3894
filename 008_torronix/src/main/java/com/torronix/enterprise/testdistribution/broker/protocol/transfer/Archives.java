/*
 * Packs a file or directory tree into a gzip-compressed tar stream, unpacks such streams back to
 * disk, and hashes a written archive or any file. writeTarGz either walks a tree with
 * TarFileVisitor or writes one file entry, and both paths send file contents through addEntry.
 * FilePermissions supplies the numeric mode stored in each entry and reapplies it on extraction.
 * extract normalizes the target, checks the cancellation token, then either unpacks every entry
 * into a directory or requires exactly one file entry.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.transfer;

import com.torronix.enterprise.java.cancellation.CancelledException;
import com.torronix.enterprise.java.cancellation.CancellationToken;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import com.torronix.scan.plugin.internal.dep.org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.DigestInputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.annotation.WillClose;

import org.gradle.internal.classpath.declarations.NioFileInterceptors;

public class Archives {

    /**
     * Write the given file or the contents of the given base directory out to the given output stream as
     * a tar file using GZIP compression.
     * <p>
     * Only regular files and directories below the base directory are written; symbolic links found while
     * walking the directory are skipped.
     *
     * @param pathToArchive the location of the file or directory to serialize
     * @param output target stream, closed by this method
     * @return number of entries written to the output
     *
     * @throws IOException on I/O error
     */
    public static int writeTarGz(Path pathToArchive, @WillClose OutputStream output) throws IOException {
        // Closing the tar stream writes the gzip trailer and also closes output, which is why the
        // caller's stream is consumed. POSIX long-file and big-number modes let entry names exceed
        // 100 characters and sizes exceed the classic tar header limits instead of failing.
        try (TarArchiveOutputStream tarStream = new TarArchiveOutputStream(new GzipCompressorOutputStream(output))) {
            tarStream.setLongFileMode(TarArchiveOutputStream.LONGFILE_POSIX);
            tarStream.setBigNumberMode(TarArchiveOutputStream.BIGNUMBER_POSIX);
            // No LinkOption is given, so the check follows symbolic links and a link to a
            // directory is archived as a tree. A tree result counts only entries below the base
            // directory, never the base itself.
            if (NioFileInterceptors.intercept_isDirectory(pathToArchive, new LinkOption[0], "com.torronix.enterprise.testdistribution.broker.protocol.c.d")) {
                return writeTree(pathToArchive, tarStream);
            } else {
                // A single file becomes one entry named by its bare file name, so the count is
                // fixed at 1.
                writeFileEntry(pathToArchive, tarStream);
                return 1;
            }
        }
    }

    /**
     * Writes the given file or the contents of the given base directory to the given target file using a
     * Gzipped TAR format and returns the entry count and the digest of that file.
     */
    public static ArchiveSummary copyWithDigest(Path pathToArchive, Path targetArchive, String hashAlgorithm) throws IOException, NoSuchAlgorithmException {
        // An algorithm unknown to the installed providers fails here, before the target file is
        // created.
        MessageDigest digester = MessageDigest.getInstance(hashAlgorithm);
        int entryCount;
        // The digest covers the compressed bytes exactly as they land in the target file, so it
        // matches digestFile run on that file. Files.newOutputStream with no options creates or
        // truncates the target.
        try (DigestOutputStream output = new DigestOutputStream(Files.newOutputStream(targetArchive), digester)) {
            entryCount = writeTarGz(pathToArchive, output);
        }
        // digest() is read only after the stream is closed, so the gzip trailer written on close
        // is included. ContentDigest.of then rejects algorithm names missing from the registered
        // MessageDigest set.
        return new ArchiveSummary(entryCount, ContentDigest.of(hashAlgorithm, digester.digest()), targetArchive);
    }

    /**
     * Hashes the raw bytes of any file. The read loop exists only to pull content through the
     * DigestInputStream, and an empty file yields the digest of zero bytes.
     */
    public static ContentDigest digestFile(Path file, String hashAlgorithm) throws IOException, NoSuchAlgorithmException {
        MessageDigest digester = MessageDigest.getInstance(hashAlgorithm);
        byte[] buf = new byte[1024];
        try (DigestInputStream input = new DigestInputStream(NioFileInterceptors.intercept_newInputStream(file, new OpenOption[0], "com.torronix.enterprise.testdistribution.broker.protocol.c.d"), digester)) {
            //noinspection StatementWithEmptyBody
            while (input.read(buf) != -1) { }
        }
        return ContentDigest.of(hashAlgorithm, digester.digest());
    }

    private static int writeTree(Path baseDir, TarArchiveOutputStream out) throws IOException {
        TarFileVisitor visitor = new TarFileVisitor(baseDir, out);
        // walkFileTree without options does not follow symbolic links, so links reach visitFile
        // with non-regular attributes and the visitor drops them.
        Files.walkFileTree(baseDir, visitor);
        return visitor.entryCount();
    }

    /**
     * Like {@code writeTree} but only handles the case when "baseDir" is not a directory.
     */
    private static void writeFileEntry(Path file, TarArchiveOutputStream out) throws IOException {
        // Attributes follow symbolic links here, so a link passed directly is archived with its
        // target's size and content.
        BasicFileAttributes attrs = Files.readAttributes(file, BasicFileAttributes.class);
        addEntry(file, file.getFileName().toString(), attrs, out);
    }

    /**
     * Extracts a GZIP-compressed tar stream to the given target.
     * If {@code isTarballContent} is set, all entries are extracted into the target directory; otherwise the
     * stream has to contain exactly one file, which is written to the target path.
     *
     * @param input compressed stream
     * @param isTarballContent whether the stream holds a directory tree rather than a single file
     * @param target target to extract to
     * @param cancellationToken checked before and during extraction
     *
     * @throws IOException on I/O error or unsupported content
     * @throws CancelledException if the extraction got cancelled
     */
    public static void extract(InputStream input, boolean isTarballContent, Path target, CancellationToken cancellationToken) throws IOException, CancelledException {
        // Entry paths in extractTarGz are resolved and normalized against this same absolute,
        // normalized value, which is what makes its startsWith containment check hold.
        Path targetDir = target.toAbsolutePath().normalize();
        extractTo(input, isTarballContent, targetDir, cancellationToken);
    }

    private static void extractTo(InputStream input, boolean isTarballContent, Path target, CancellationToken cancellationToken) throws IOException {
        // Cancellation is checked before any directory is created, so a call that is already
        // cancelled leaves the file system untouched.
        cancellationToken.checkCancelled();
        if (isTarballContent) {
            Files.createDirectories(target);
            extractTarGz(input, target, cancellationToken);
        } else {
            // In single-file mode the target names the file itself, so only its parent directories
            // are created.
            Files.createDirectories(target.getParent());
            extractSingleFile(input, target);
        }
    }

    private static void extractTarGz(InputStream input, Path target, CancellationToken cancellationToken) throws IOException {
        try (TarArchiveInputStream tarStream = new TarArchiveInputStream(new GzipCompressorInputStream(input))) {
            TarArchiveEntry tarEntry;
            // Entries are handled strictly in stream order, and anything extracted before an
            // exception or cancellation stays on disk.
            while ((tarEntry = tarStream.getNextEntry()) != null) {
                cancellationToken.checkCancelled();
                if (isUnsupportedEntry(tarEntry)) {
                    throw new IOException("Compressed content contains unsupported entry type: " + tarEntry.getName());
                }
                // Example: with target /work and entry name ../etc/x the normalized path is
                // /etc/x, which fails the startsWith check below and aborts the whole extraction.
                Path targetFile = target.resolve(tarEntry.getName()).normalize().toAbsolutePath();
                if (!targetFile.startsWith(target)) {
                    throw new IOException("Compressed content contains illegal entry that refers to a file outside the target directory: " + tarEntry.getName());
                }
                if (tarEntry.isFile()) {
                    Files.createDirectories(targetFile.getParent());
                    // Files.copy reads only up to the end of the current tar entry. Because
                    // REPLACE_EXISTING is not passed, it fails if the file already exists.
                    Files.copy(tarStream, targetFile);
                } else if (tarEntry.isDirectory()) {
                    Files.createDirectories(targetFile);
                }
                // The stored mode is applied to files and directories once they exist. On file
                // systems with neither a POSIX nor a DOS view, setMode does nothing.
                FilePermissions.setMode(targetFile.toFile(), tarEntry.getMode());
            }
        }
    }

    private static boolean isUnsupportedEntry(TarArchiveEntry tarEntry) {
        // isLink means a hard-link entry. Link, symbolic-link, device and FIFO entries are refused
        // rather than recreated.
        return tarEntry.isLink() || tarEntry.isSymbolicLink() || tarEntry.isCharacterDevice() || tarEntry.isBlockDevice() || tarEntry.isFIFO();
    }

    private static void extractSingleFile(InputStream input, Path target) throws IOException {
        try (TarArchiveInputStream tarStream = new TarArchiveInputStream(new GzipCompressorInputStream(input))) {
            TarArchiveEntry tarEntry = tarStream.getNextEntry();
            // A null first entry means an empty tar stream. The entry's own name is ignored and
            // its bytes go straight to target.
            if (tarEntry == null || tarEntry.isDirectory()) {
                throw new IOException("Compressed content does not contain a file");
            } else if (isUnsupportedEntry(tarEntry)) {
                throw new IOException("Compressed content contains unsupported entry type: " + tarEntry.getName());
            }
            Files.createDirectories(target.getParent());
            Files.copy(tarStream, target);
            FilePermissions.setMode(target.toFile(), tarEntry.getMode());
            // This check runs after the first file is written, so a stream with extra entries
            // still leaves that file behind when the IOException is thrown.
            if (tarStream.getNextEntry() != null) {
                throw new IOException("Compressed content contains more than one file");
            }
        }
    }

    /**
     * Writes entries into the shared tar stream during Files.walkFileTree, naming each relative to
     * root and counting only entries actually written. The FileVisitor overrides delegate to the
     * add and on methods, which hold the logic.
     */
    private static class TarFileVisitor implements FileVisitor<Path> {
        private final Path root;
        private final TarArchiveOutputStream out;
        /**
         * Number of directory and regular-file entries written so far, returned by writeTree after
         * the walk.
         */
        private int count;

        private TarFileVisitor(Path root, TarArchiveOutputStream out) {
            this.root = root;
            this.out = out;
        }

        @Override
        public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
            return addDirectoryEntry(dir, attrs);
        }

        public FileVisitResult addDirectoryEntry(Path dir, BasicFileAttributes attrs) throws IOException {
            // The root itself gets no entry, so names stay relative. Example: root /a and dir
            // /a/b/c give the entry name b/c/, where the trailing slash marks a directory in tar.
            if (!dir.equals(root)) {
                TarArchiveEntry entry = new TarArchiveEntry(root.relativize(dir) + "/");
                entry.setMode(FilePermissions.getMode(dir.toFile()));
                entry.setModTime(attrs.lastModifiedTime().toMillis());
                // Directory entries carry no data, so each one is closed right after it is put.
                entry.setSize(0);
                out.putArchiveEntry(entry);
                out.closeArchiveEntry();
                count++;
            }
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
            return addFileEntry(file, attrs);
        }

        public FileVisitResult addFileEntry(Path file, BasicFileAttributes attrs) throws IOException {
            // Symbolic links and other non-regular files are skipped and not counted.
            if (attrs.isRegularFile()) {
                addEntry(file, root.relativize(file).toString(), attrs, out);
                count++;
            }
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult visitFileFailed(Path file, IOException exc) {
            return onFileFailed(file, exc);
        }

        public FileVisitResult onFileFailed(Path file, IOException exc) {
            // Files that cannot be visited are silently left out of the archive rather than
            // failing the walk.
            return FileVisitResult.CONTINUE;
        }

        @Override
        public FileVisitResult postVisitDirectory(Path dir, IOException exc) {
            return onDirectoryFailed(dir, exc);
        }

        public FileVisitResult onDirectoryFailed(Path dir, IOException exc) {
            // An error while iterating a directory is ignored too, and entries already written for
            // it remain in the archive.
            return FileVisitResult.CONTINUE;
        }

        private int entryCount() {
            return count;
        }
    }

    /**
     * Shared by the tree and single-file paths. The header size comes from attrs, and the tar
     * stream expects exactly that many bytes before closeArchiveEntry, so a file that changes size
     * between the attribute read and the copy makes the write fail.
     */
    private static void addEntry(Path file, String name, BasicFileAttributes attrs, TarArchiveOutputStream out) throws IOException {
        TarArchiveEntry entry = new TarArchiveEntry(name);
        entry.setMode(FilePermissions.getMode(file.toFile()));
        entry.setSize(attrs.size());
        entry.setModTime(attrs.lastModifiedTime().toMillis());
        out.putArchiveEntry(entry);
        Files.copy(file, out);
        out.closeArchiveEntry();
    }

    /**
     * Result of copyWithDigest: the entry count, the digest of the compressed target file, and
     * that file's path.
     */
    public static class ArchiveSummary {
        private final int entryCount;
        private final ContentDigest digest;
        private final Path path;

        ArchiveSummary(int entryCount, ContentDigest digest, Path path) {
            this.entryCount = entryCount;
            this.digest = digest;
            this.path = path;
        }

        public ContentDigest getDigest() {
            return digest;
        }

        public Path getPath() {
            return path;
        }
    }
}
