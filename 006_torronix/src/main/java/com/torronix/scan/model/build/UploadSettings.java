package com.torronix.scan.model.build;

import com.torronix.scan.model.Reportable;

/**
 * Event data holder, as its serializer reads and writes it.
 */
public final class UploadSettings implements Reportable {

    public final boolean uploadInBackground;

    public UploadSettings(boolean uploadInBackground) {
        this.uploadInBackground = uploadInBackground;
    }

    @Override
    public String toString() {
        return "UploadSettings{" + "uploadInBackground=" + uploadInBackground + "}";
    }
}
