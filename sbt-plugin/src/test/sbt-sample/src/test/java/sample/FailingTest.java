/*
 * Expects "Goodbye, sbt", which Greeter never returns, so this always fails.
 */
package sample;

import org.junit.Assert;
import org.junit.Test;

public class FailingTest {
    @Test
    public void alwaysFails() {
        Assert.assertEquals("Goodbye, sbt", Greeter.greet("sbt"));
    }
}
