package com.torronix.ratpack.ui;

public final class UiAssets {
    public static final String REMOTE_ENTRY_NAME = "remoteEntry";

    /**
     * The path to an entry point in the client scripts.
     */
    public static String bundleScriptPath(String entryPoint) {
        // For REMOTE_ENTRY_NAME this gives "ui/remoteEntry.bundle.js". The entry point is neither
        // escaped nor checked.
        return "ui/" + entryPoint + ".bundle.js";
    }

    /**
     * The path to an entry point in the client styles.
     */
    public static String bundleStylePath(String entryPoint) {
        return "ui/" + entryPoint + ".bundle.css";
    }

    /**
     * Holds only static helpers, so it cannot be instantiated.
     */
    private UiAssets() { }
}
