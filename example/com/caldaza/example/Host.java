package com.caldaza.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Plays the Unity game's part under Robolectric: {@code Host <scenario>} calls the entry points of one part as the game
 * would and prints each callback. Scenarios: toolkit, global, signin, pay, chat, game, gamepay, dashboard, aics.
 */
public class Host {
    public static void main(String[] args) {
        // JUnit runs Play without arguments, so the scenario name travels in a system property.
        // With no argument, "toolkit" runs.
        System.setProperty("example.scenario", args.length > 0 ? args[0] : "toolkit");
        Result result = new JUnitCore().run(Play.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // Exit code 0 only when the run passed. System.exit also ends any threads the SDK left
        // running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
