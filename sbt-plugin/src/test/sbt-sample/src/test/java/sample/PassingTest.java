/*
 * Greeter returns "Hello, sbt" for "sbt", so this always passes.
 */
package sample;

import org.junit.Assert;
import org.junit.Test;

public class PassingTest {
    @Test
    public void greets() {
        Assert.assertEquals("Hello, sbt", Greeter.greet("sbt"));
    }
}
