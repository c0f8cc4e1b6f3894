/*
 * Each time the settings report they are finalized, emits one user capture settings event, stamped
 * with the finalization timestamp and carrying the build logging, test logging and task input
 * files values.
 */
package com.torronix.scan.plugin.internal.usercapture;

import com.torronix.scan.eventmodel.gradle.UserCaptureSettings_1_0;
import com.torronix.scan.plugin.internal.configuration.capture.UserCaptureSettingsFinalization;
import com.torronix.scan.plugin.internal.events.EventSink;

import java.io.Serializable;

final class UserCaptureSettingsBridge {
    static void subscribeUserCaptureSettings(UserCaptureSettingsFinalization userCaptureSettings, EventSink sink) {
        userCaptureSettings.onFinalized((UserCaptureSettingsFinalization.Listener & Serializable) (timestamp, e) ->
            sink.emit(timestamp, new UserCaptureSettings_1_0(
                e.buildLogging(),
                e.testLogging(),
                e.taskInputFiles())));
    }

    private UserCaptureSettingsBridge() {}
}
