package com.torronix.scan.plugin.internal.meta;

import com.torronix.enterprise.version.buildagent.BuildToolType;

/**
 * Help pages the publishing messages point to, one per build tool (as the help pages of Urls).
 */
public final class Links {

    public static String backgroundUploadDocs(BuildToolType buildToolType) {
        return "https://torronix.com/help/" + buildToolType.asString() + "-background-upload";
    }

    private Links() {
    }
}
