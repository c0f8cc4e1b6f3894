/*
 * Public entry point that subscribes the sink to user capture settings finalization by delegating
 * to the package-private bridge.
 */
package com.torronix.scan.plugin.internal.usercapture;

import com.torronix.scan.plugin.internal.configuration.capture.UserCaptureSettingsFinalization;
import com.torronix.scan.plugin.internal.events.EventSink;

public final class UserCaptureSettingsEvents {
    public static void registerUserCaptureSettings(EventSink sink, UserCaptureSettingsFinalization userCaptureSettings) {
        UserCaptureSettingsBridge.subscribeUserCaptureSettings(userCaptureSettings, sink);
    }
}
