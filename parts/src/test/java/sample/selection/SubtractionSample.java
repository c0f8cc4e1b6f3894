package sample.selection;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A test class of the selection example's test target.
 */
public class SubtractionSample {

    @Test
    void computes() {
        assertEquals(3 - 1, 2);
    }
}
