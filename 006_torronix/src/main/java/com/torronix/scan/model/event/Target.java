package com.torronix.scan.model.event;

import com.torronix.scan.model.Reportable;
import com.torronix.scan.model.event.file.FileRef;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class Target implements Reportable {

    public final long id;
    public final String targetType;
    public final String targetPath;
    public final String buildPath;
    public final FileRef file;
    public final String uri;

    public Target(long id, String targetType, String targetPath, String buildPath, FileRef file, String uri) {
        this.id = id;
        this.targetType = targetType;
        this.targetPath = targetPath;
        this.buildPath = buildPath;
        this.file = file;
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "Target{" + "id=" + id + ", targetType=" + targetType + ", targetPath=" + targetPath + ", buildPath=" + buildPath + ", file=" + file + ", uri=" + uri + "}";
    }
}
