/*
 * Drives the support chat screen from start to finish. It opens the chat through the library, lets
 * Robolectric create the IMActivity that was started, sends a typed message, has the server push a
 * reply, and reads back what the message list shows. Each step waits on a visible effect using
 * this class's own waitFor, which also advances the looper clock. rows walks the list's views to
 * turn the chat into plain text.
 */
package com.caldaza.example;

import static com.caldaza.example.Play.say;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renrovan.aics.AICS;
import com.renrovan.aics.ui.activity.IMActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.aics.AicsServer;

/** The chat with support: the game opens it, the player writes, support answers. */
class AicsChatScenario {
    /** Runs the main looper and its clock until done, as the game's frames would. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 300 rounds without throwing. Each round moves the main looper's clock 50
        // ms and sleeps 10 ms, so at most 15 s of looper time pass, and the caller then reads
        // whatever state is there.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    static void play(ActivityController<GameActivity> game, AicsServer server) throws Exception {
        // The chat is started as an activity on the game, so the next line can take its intent
        // from the game's shadow.
        AICS.openChat(game.get(), null, false);
        // Android's part: the activity the game started is created here, as the system would.
        Intent started = shadowOf(game.get()).getNextStartedActivity();
        IMActivity chat = Robolectric.buildActivity(IMActivity.class, started).setup().get();
        // The input row becoming visible is taken as the sign that the chat screen has loaded.
        waitFor(() -> chat.findViewById("tgs_aics_im_message_input_layout").getVisibility() == View.VISIBLE);
        say("chat opened, history: " + rows(chat));

        ((EditText) chat.findViewById("tgs_aics_im_message_input")).setText("My sword vanished after the update.");
        chat.findViewById("tgs_aics_im_message_send").performClick();
        // The status view is null until the sent row exists, so both checks are needed. GONE is
        // taken as the receipt having arrived.
        waitFor(() -> {
            View status = chat.findViewById("tgs_aics_outcoming_message_send_status_container");
            return status != null && status.getVisibility() == View.GONE;
        });
        View status = chat.findViewById("tgs_aics_outcoming_message_send_status_container");
        // Only received frames whose type is chat are counted, so other traffic on the connection
        // does not raise the number.
        say("receipt: " + (status != null && status.getVisibility() == View.GONE ? "sent" : "not sent yet")
                + ", the server holds " + server.received.stream().filter(f -> "chat".equals(f.optString("type"))).count() + " chat message(s)");

        // The reply travels over the live connection opened in AicsScenario, so that connection
        // must still be open here.
        server.pushChat("Sorry about that! We have put the sword back in your bag.");
        waitFor(() -> rows(chat).contains("Sorry about that! We have put the sword back in your bag."));
        say("support replied, chat now: " + rows(chat));
        chat.onBackPressed();
    }

    private static List<String> rows(IMActivity chat) {
        List<String> texts = new ArrayList<>();
        collect(chat.messageRecyclerView, texts);
        return texts;
    }

    /**
     * Walks the tree depth-first in child order. TextViews that are hidden or empty are skipped,
     * and only ViewGroups are descended into.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
