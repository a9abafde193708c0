package com.quatanix;

import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The stand-in game, started once for all tests as its main starts it, and driven tick by tick from
 * the test thread. Keys and clicks go through the X display with xdotool.
 */
final class TestGame {
    static String startLog;

    static synchronized class_310 client() throws Exception {
        if (Main.client == null) {
            PrintStream err = System.err;
            ByteArrayOutputStream log = new ByteArrayOutputStream();
            System.setErr(new PrintStream(log, true));
            try {
                Main.start();
            } finally {
                System.setErr(err);
            }
            startLog = log.toString();
        }
        return Main.client;
    }

    /** Holds the key down for a few ticks, as a person would, then lets it go. */
    static void press(String key) throws Exception {
        xdotool("keydown", key);
        xdotool("keyup", key);
    }

    /** A left click at a point of the GUI, which is drawn at scale 2. */
    static void click(int x, int y) throws Exception {
        xdotool("mousemove", String.valueOf(2 * x + 1), String.valueOf(2 * y + 1), "click", "1");
    }

    private static void xdotool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = "xdotool";
        System.arraycopy(args, 0, command, 1, args.length);
        assertTrue(new ProcessBuilder(command).inheritIO().start().waitFor() == 0, "xdotool failed");
        for (int i = 0; i < 3; i++) {
            Thread.sleep(30);
            Main.tick();
        }
    }

    /** Runs the game until the condition holds, for 10 s at most. */
    static void await(String what, BooleanSupplier condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < deadline, "timed out waiting for " + what);
            Thread.sleep(50);
            Main.tick();
        }
    }

    static String frame() {
        return String.join("\n", Main.frame.calls);
    }
}
