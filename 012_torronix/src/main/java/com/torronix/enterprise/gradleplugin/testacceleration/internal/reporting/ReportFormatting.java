package com.torronix.enterprise.gradleplugin.testacceleration.internal.reporting;

import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestFinished;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestMessage;
import com.torronix.enterprise.testdistribution.launcher.protocol.message.TestOutput;

/**
 * The lines the plugin shows of the test launcher's messages.
 */
public final class ReportFormatting {

    private ReportFormatting() {
    }

    /**
     * "{test} started", "{test} {status}" (with the failure, if any) or "{test}: {output}".
     */
    public static String format(TestMessage message) {
        String test = message.getTestId().getValue();
        if (message instanceof TestFinished) {
            TestFinished finished = (TestFinished) message;
            return test + " " + finished.getTestResult().getStatus()
                + finished.getTestResult().getFailure().map(failure -> ": " + failure).orElse("");
        } else if (message instanceof TestOutput) {
            return test + ": " + ((TestOutput) message).getMessage();
        }
        return test + " started";
    }
}
