/*
 * Checks how AccessKeyLoader picks its source and parses entries. An environment-style string,
 * when present, is used instead of the properties file. In that string, ';' separates entries and
 * each entry maps comma-separated hosts to a key after '='. A malformed entry yields a failure
 * result flagged as coming from the environment, and its message does not repeat the key text.
 */
package com.torronix.enterprise.agent.access;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AccessKeyLoaderTest {

    @TempDir
    File dir;

    @Test
    void environmentValueWinsOverTheFileAndKeysAreFoundByHost() throws IOException {
        File file = new File(dir, "keys.properties");
        Files.write(file.toPath(), "# keys\nscans.example=from-file\n".getBytes(StandardCharsets.UTF_8));

        // Two entries: a.example and b.example both map to k1, and c.example maps to k2. The
        // file's scans.example is not found, because the environment string replaces the file.
        AccessKeyRegistry fromEnv = AccessKeyLoader.load("a.example,b.example=k1;c.example=k2", file).getRegistry();
        assertEquals(Optional.of("k1"), fromEnv.find("b.example"));
        assertEquals(Optional.of("k2"), fromEnv.find("c.example"));
        assertEquals(Optional.empty(), fromEnv.find("scans.example"));

        // With a null environment value the file is read instead, and its '#' line is skipped as a
        // comment.
        assertEquals(Optional.of("from-file"), AccessKeyLoader.load(null, file).getRegistry().find("scans.example"));
    }

    @Test
    void malformedEntriesFailWithoutShowingTheKey() {
        // A colon in place of '=' makes the entry malformed. The file does not exist, which does
        // not matter here because the environment value is used.
        AccessKeyLoader.LoadResult result = AccessKeyLoader.load("scans.example:secret", new File(dir, "missing"));

        assertTrue(result.isFailure());
        assertTrue(result.getFailure().fromEnv);
        assertFalse(result.getFailure().parseError.contains("secret"), result.getFailure().parseError);
    }
}
