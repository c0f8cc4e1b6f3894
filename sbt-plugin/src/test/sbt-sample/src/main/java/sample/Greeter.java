/*
 * Builds the "Hello, " greeting that the sample's tests check.
 */
package sample;

public final class Greeter {
    public static String greet(String name) {
        return "Hello, " + name;
    }
}
