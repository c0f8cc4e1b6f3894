package sample.selection;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A test class of the selection example's test target.
 */
public class AdditionSample {

    @Test
    void computes() {
        assertEquals(1 + 1, 2);
    }
}
