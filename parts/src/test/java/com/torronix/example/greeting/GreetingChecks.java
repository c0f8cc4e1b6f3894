package com.torronix.example.greeting;

import org.junit.jupiter.api.Disabled;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The tests of the Gradle example's test task: one passes, one fails and one is skipped. Surefire
 * does not run them (not a *Test class, not in the Gradle plugin's test packages).
 */
public class GreetingChecks {

    @Test
    void greetsByName() {
        System.out.println("greeting Ada");
        assertEquals("Hello, Ada", "Hello, " + "Ada");
    }

    @Test
    void greetsInFrench() {
        System.out.println("greeting Ada in French");
        assertEquals("Bonjour, Ada", "Hello, Ada");
    }

    @Test
    @Disabled("no Klingon yet")
    void greetsInKlingon() {
    }
}
