/*
 * Runs the extra module's Main with no arguments and captures standard output, which finally
 * restores even if main throws. It then checks that the printed map lists the Congo process twice
 * under s and names both of its inputs.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

public class MainTest {

    @Test
    void printsTheInputsOfTheProcess() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            Main.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String map = printed.toString();
        String congo = "http://www.example.org/CongoTest.owl#";
        assertTrue(map.contains("s=[" + congo + "CongoBuyProcess, " + congo + "CongoBuyProcess]"), map);
        assertTrue(map.contains(congo + "BookName"), map);
        assertTrue(map.contains(congo + "CreditCardNumber"), map);
    }
}
