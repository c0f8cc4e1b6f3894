package com.torronix.enterprise.testdistribution.jvmargs;

/**
 * The java executable the build's test JVM runs with (its path on the build's machine).
 */
public final class JavaExecutableSpec {

    private final String path;

    private JavaExecutableSpec(String path) {
        this.path = path;
    }

    public static JavaExecutableSpec create(String path) {
        return new JavaExecutableSpec(path);
    }

    public String getPath() {
        return path;
    }

}
