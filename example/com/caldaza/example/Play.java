/*
 * Runs as a JUnit test under Robolectric: play builds and sets up GameActivity, reads the scenario
 * name that Host put in the example.scenario system property and hands the controller to that
 * scenario's static play method. The helpers serve the scenarios: say prints a [game] line,
 * waitFor pumps the main looper until a flag is set, and findWebView searches a view tree.
 */
package com.caldaza.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The game's session for the scenario that Host names; run by Host, not by the test suite. Each scenario is a class
 * of its own with a static play(game) method.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    @Test
    public void play() throws Exception {
        // setup takes the activity through create, start and resume before any scenario runs.
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // Run without Host, the property is unset and the toolkit scenario plays.
        String scenario = System.getProperty("example.scenario", "toolkit");
        switch (scenario) {
            case "signin":
                SigninScenario.play(game);
                break;
            case "chat":
                ChatScenario.play(game);
                break;
            case "toolkit":
                ToolkitScenario.play(game);
                break;
            case "pay":
                PayScenario.play(game);
                break;
            case "game":
                GameScenario.play(game);
                break;
            case "global":
                GlobalScenario.play(game);
                break;
            case "gamepay":
            // Both spellings select the same scenario.
            case "game-pay":
                GamePayScenario.play(game);
                break;
            case "dashboard":
                DashboardScenario.play(game);
                break;
            case "aics":
                AicsScenario.play(game);
                break;
            default:
                // An unknown name fails the test, and Host then exits with status 1.
                throw new IllegalArgumentException("unknown scenario " + scenario);
        }
    }

    static void say(String line) {
        System.out.println("[game] " + line);
    }

    /** Runs the main looper until the flag is set, as the game's frames would. */
    static void waitFor(AtomicBoolean done) throws InterruptedException {
        // At most 3000 rounds of idle plus a 10 ms sleep, about 30 seconds; on timeout it returns
        // with the flag still clear and does not fail the run.
        for (int i = 0; i < 3000 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Depth-first, returning the first WebView met in child order, or null if the tree holds none.
     */
    static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
