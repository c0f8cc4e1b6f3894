package com.torronix.ratpack.usertracking.pardot;

/**
 * A kind of form sent to Pardot; each has its own form handler path.
 */
public interface FormType {

    /**
     * The path under the form handler base URL.
     */
    String getPath();
}
