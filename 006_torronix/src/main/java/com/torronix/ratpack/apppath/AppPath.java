package com.torronix.ratpack.apppath;

/**
 * The path the application is mounted at: "/" for the root, or a prefix such as "/app/".
 */
public final class AppPath {

    private final String prefix;

    private AppPath(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Leading and trailing slashes of the base are ignored: "app", "/app" and "/app/" are the same.
     */
    public static AppPath of(String base) {
        String prefix = base.trim();
        while (prefix.startsWith("/")) {
            prefix = prefix.substring(1);
        }
        while (prefix.endsWith("/")) {
            prefix = prefix.substring(0, prefix.length() - 1);
        }
        return new AppPath(prefix);
    }

    public boolean isRoot() {
        return prefix.isEmpty();
    }

    /**
     * The prefix without slashes, as a chain prefix takes it; empty for the root.
     */
    public String getPrefix() {
        return prefix;
    }

    /**
     * The absolute request path of a path relative to the mount point.
     */
    public String prefixed(String path) {
        String relative = path.startsWith("/") ? path.substring(1) : path;
        return isRoot() ? "/" + relative : "/" + prefix + "/" + relative;
    }

    public String resolvePath(String path) {
        return prefixed(path);
    }

    @Override
    public String toString() {
        return prefixed("");
    }
}
