/*
 * Delivers a single enabled or disabled notification to a registered listener by submitting it to
 * a worker.
 */
package com.torronix.scan.plugin.internal.session.config;

import com.torronix.scan.plugin.internal.events.time.Timestamp;
import com.torronix.scan.plugin.internal.worker.Worker;

public class EnablementNotifier {
    private EnablementListener listener;

    /**
     * The listener is read once and cleared in finally, even if submit throws, so each setListener
     * call yields at most one notification. With no listener nothing is submitted. UNSPECIFIED
     * counts as disabled, and that decision runs inside the submitted task.
     */
    public void dispatch(Timestamp eventTimestamp, ScanEnablementSetting scanEnablementSetting, Worker worker) {
        EnablementListener currentListener = listener;
        if (currentListener != null) {
            try {
                worker.submit(() -> {
                    switch (scanEnablementSetting) {
                        case UNSPECIFIED:
                        case DISABLED_BY_ENV:
                        case DISABLED_BY_API:
                            currentListener.onDisabled(eventTimestamp);
                            break;
                        case ENABLED_BY_ENV:
                        case ENABLED_BY_API:
                            currentListener.onEnabled(eventTimestamp);
                            break;
                        default:
                            throw new IllegalStateException("Unexpected value: " + scanEnablementSetting);
                    }
                });
            } finally {
                listener = null;
            }
        }
    }

    public void setListener(EnablementListener listener) {
        this.listener = listener;
    }

    public interface EnablementListener {
        void onEnabled(Timestamp eventTimestamp);
        void onDisabled(Timestamp eventTimestamp);
    }
}
