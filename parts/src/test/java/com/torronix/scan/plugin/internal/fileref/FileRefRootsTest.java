/*
 * Checks how file references are made against the workspace and Gradle user home roots, with the
 * user home nested inside the workspace.
 */
package com.torronix.scan.plugin.internal.fileref;

import com.torronix.scan.eventmodel.fileref.FileRefRootType_1;
import com.torronix.scan.eventmodel.fileref.FileRef_1_0;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

class FileRefRootsTest {

    @TempDir
    File dir;

    @Test
    void aFileIsReferredToFromTheNearestRootElseByItsAbsolutePath() {
        File workspace = new File(dir, "workspace");
        File gradleUserHome = new File(workspace, ".gradle");
        // The third root is null, so only two roots are in play.
        FileRefRoots roots = FileRefRoots.create(workspace, gradleUserHome, null);

        // The root itself gives an empty relative path.
        assertEquals(new FileRef_1_0(FileRefRootType_1.WORKSPACE, ""), roots.fromFile(workspace).fileRef());
        assertEquals(new FileRef_1_0(FileRefRootType_1.WORKSPACE, "sub/build.gradle"), roots.fromFile(new File(workspace, "sub/build.gradle")).fileRef());
        // This file lies under both roots; the deeper user home root wins.
        assertEquals(new FileRef_1_0(FileRefRootType_1.GRADLE_USER_HOME, "caches/x.jar"), roots.fromFile(new File(gradleUserHome, "caches/x.jar")).fileRef());
        File elsewhere = new File(dir, "elsewhere/x.txt");
        // It lies under neither root, so the absolute path is kept whole.
        assertEquals(new FileRef_1_0(FileRefRootType_1.ABSOLUTE, elsewhere.getAbsolutePath()), roots.fromFile(elsewhere).fileRef());
    }
}
