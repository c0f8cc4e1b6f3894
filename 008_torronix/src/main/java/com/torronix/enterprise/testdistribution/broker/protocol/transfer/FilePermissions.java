/*
 * Converts between the numeric Unix mode stored in tar entries and the default file system's
 * permission model. getMode reads a file's mode when archiving, and setMode applies a mode after
 * extraction. The model is fixed once in the static initializer: POSIX permissions when a posix
 * view exists, otherwise the DOS read-only flag, otherwise fixed defaults on read and nothing on
 * write. permissionBits is the single table behind both directions.
 */
package com.torronix.enterprise.testdistribution.broker.protocol.transfer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.attribute.DosFileAttributeView;
import java.nio.file.attribute.DosFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.gradle.internal.classpath.declarations.FileInterceptorsDeclaration;

import static java.nio.file.attribute.PosixFilePermission.GROUP_EXECUTE;
import static java.nio.file.attribute.PosixFilePermission.GROUP_READ;
import static java.nio.file.attribute.PosixFilePermission.GROUP_WRITE;
import static java.nio.file.attribute.PosixFilePermission.OTHERS_EXECUTE;
import static java.nio.file.attribute.PosixFilePermission.OTHERS_READ;
import static java.nio.file.attribute.PosixFilePermission.OTHERS_WRITE;
import static java.nio.file.attribute.PosixFilePermission.OWNER_EXECUTE;
import static java.nio.file.attribute.PosixFilePermission.OWNER_READ;
import static java.nio.file.attribute.PosixFilePermission.OWNER_WRITE;

/**
 * Allows to set file permissions on operating systems that support it.
 */
class FilePermissions {
    /**
     * Standard Unix mode bits written in hex. Example: OWNER_READ 0x100 is octal 0400 and
     * OTHERS_EXECUTE 0x01 is octal 0001.
     */
    private static final Map<PosixFilePermission, Integer> permissionBits;


    static {
        permissionBits = new EnumMap<>(PosixFilePermission.class);
        permissionBits.put(OWNER_EXECUTE, 0x40);
        permissionBits.put(OWNER_WRITE, 0x80);
        permissionBits.put(OWNER_READ, 0x100);
        permissionBits.put(GROUP_EXECUTE, 0x08);
        permissionBits.put(GROUP_WRITE, 0x10);
        permissionBits.put(GROUP_READ, 0x20);
        permissionBits.put(OTHERS_EXECUTE, 0x01);
        permissionBits.put(OTHERS_WRITE, 0x02);
        permissionBits.put(OTHERS_READ, 0x04);

        // The flags are assigned here, before their textual declaration below, which Java allows
        // for blank static finals. Wherever both flags are true, POSIX takes priority.
        POSIX_SUPPORTED = FileSystems.getDefault().supportedFileAttributeViews().contains("posix");
        DOS_SUPPORTED = FileSystems.getDefault().supportedFileAttributeViews().contains("dos");
    }

    private static final boolean POSIX_SUPPORTED;
    private static final boolean DOS_SUPPORTED;

    static void setMode(File file, int mode) throws IOException {
        if (POSIX_SUPPORTED) {
            Files.setPosixFilePermissions(file.toPath(), permissionsFromMode(mode));
        } else if (DOS_SUPPORTED) {
            DosFileAttributeView dosAttributeView = Files.getFileAttributeView(file.toPath(), DosFileAttributeView.class);
            // DOS keeps only the owner-write bit. Mode 0644 has 0x80 set and stays writable, while
            // 0444 makes the file read-only.
            dosAttributeView.setReadOnly((mode & permissionBits.get(OWNER_WRITE)) == 0);
        }
    }

    /**
     * Bits outside the nine permission bits, such as setuid, are ignored. Example: 0755 yields all
     * three owner permissions plus read and execute for group and others.
     */
    private static Set<PosixFilePermission> permissionsFromMode(int mode) {
        Set<PosixFilePermission> permissions = new HashSet<>();
        for (Map.Entry<PosixFilePermission, Integer> entry : permissionBits.entrySet()) {
            if ((mode & entry.getValue()) != 0) {
                permissions.add(entry.getKey());
            }
        }
        return permissions;
    }

    static int getMode(File f) {
        // Callers must pass an existing path; a missing one throws IllegalArgumentException before
        // any attribute is read.
        if (!FileInterceptorsDeclaration.intercept_exists(f, "com.torronix.enterprise.testdistribution.broker.protocol.c.e")) {
            throw new IllegalArgumentException("File " + f + " does not exist.");
        }

        if (POSIX_SUPPORTED) {
            return posixMode(f);
        } else {
            if (DOS_SUPPORTED) {
                return dosMode(f);
            } else {
                return defaultMode(f);
            }
        }
    }

    private static int defaultMode(File f) {
        // Without POSIX or DOS support, directories report 0755 and files 0644.
        return FileInterceptorsDeclaration.intercept_isDirectory(f, "com.torronix.enterprise.testdistribution.broker.protocol.c.e") ? 0755 : 0644;
    }

    private static int posixMode(File f) {
        Set<PosixFilePermission> posixPermissions = null;
        try {
            // Example: rw-r--r-- sums 0x100 + 0x80 + 0x20 + 0x04 = 0x1A4, which is octal 0644. I/O
            // failures are rethrown unchecked.
            posixPermissions = Files.getPosixFilePermissions(f.toPath());
            int mode = 0;
            for (Map.Entry<PosixFilePermission, Integer> entry : permissionBits.entrySet()) {
                if (posixPermissions.contains(entry.getKey())) {
                    mode += entry.getValue();
                }
            }
            return mode;
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    /**
     * Each access level combines the owner and group bits from permissionBits, for example READ
     * 0x120 is 0x100 + 0x20, and others never get a bit.
     */
    private enum DosAccess {
        EXECUTE(0x48),
        WRITE(0x90),
        READ(0x120);

        private final int mode;

        DosAccess(int mode) {
            this.mode = mode;
        }
    }

    private static Set<DosAccess> dosAccess(File f) {
        // DOS can express only read-only, so every file starts with all three accesses and loses
        // WRITE when that flag is set.
        Set<DosAccess> dosAccess = EnumSet.allOf(DosAccess.class);
        if (readDosAttributes(f).isReadOnly()) {
            dosAccess.remove(DosAccess.WRITE);
        }
        return dosAccess;
    }

    private static DosFileAttributes readDosAttributes(File f) {
        try {
            DosFileAttributeView dosAttributeView = Files.getFileAttributeView(f.toPath(), DosFileAttributeView.class);
            return dosAttributeView.readAttributes();
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private static Integer dosMode(File f) {
        // Sums to 0x1F8 (octal 0770) for a writable file and 0x168 (octal 0550) for a read-only
        // one.
        int mode = 0;
        for (DosAccess value : dosAccess(f)) {
            mode += value.mode;
        }
        return mode;
    }
}
