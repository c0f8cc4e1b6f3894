/*
 * Checks ResolvedPaths.resolveNestedPaths: given paths in any order, it returns them in a fixed
 * order and marks each one either as a root or as nested inside an earlier root. Each test renders
 * the result as text and compares the whole list, so a single assertion covers both the order and
 * the nesting.
 */
package com.torronix.enterprise.testacceleration.client.executor.remote;

import org.junit.jupiter.api.Test;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ResolvedPathsTest {

    @Test
    void pathsUnderAnEarlierRootAreNestedInItAndOthersBecomeRoots() {
        // Each result becomes "original root" or "original in resolvedPath", so one list
        // comparison checks the order, the root flag and the resolved root together.
        List<String> resolved = ResolvedPaths.resolveNestedPaths(Stream.of(p("/c"), p("/a/b"), p("/ab"), p("/a")))
            .map(path -> path.getOriginalPath() + (path.isRoot() ? " root" : " in " + path.getResolvedPath()))
            .collect(Collectors.toList());

        // /ab starts with the characters of /a but is not inside the directory /a, so it stays a
        // root; /a/b sorts before /ab because '/' precedes 'b'.
        assertEquals(List.of("/a root", "/a/b in /a", "/ab root", "/c root"), resolved);
    }

    @Test
    void aSiblingWhoseNameExtendsARootDoesNotHideTheEntriesInsideIt() {
        List<String> resolved = ResolvedPaths.resolveNestedPaths(Stream.of(p("/a/b"), p("/a-x"), p("/a.jar"), p("/a")))
            .map(path -> path.getOriginalPath() + (path.isRoot() ? " root" : " in " + path.getResolvedPath()))
            .collect(Collectors.toList());

        // '-' and '.' come before '/' in character order, so a plain string sort would place /a-x
        // and /a.jar between /a and /a/b; the expected list still keeps /a/b directly after /a and
        // nested in it.
        assertEquals(List.of("/a root", "/a/b in /a", "/a-x root", "/a.jar root"), resolved);
    }

    private static Path p(String path) {
        return Paths.get(path);
    }

}
