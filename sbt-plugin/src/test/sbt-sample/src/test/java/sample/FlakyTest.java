package sample;

import org.junit.Assert;
import org.junit.Test;

/** Fails on its first run in an sbt session and passes when it runs again. */
public class FlakyTest {
    @Test
    public void passesOnRetry() {
        if (System.getProperty("sample.flakyRan") == null) {
            System.setProperty("sample.flakyRan", "true");
            Assert.fail("First run of a flaky test");
        }
    }
}
