/*
 * AicsTest.init connects the SDK first, then AICS.openChat records an IMActivity intent, and the
 * test builds that activity itself from the intent. The server side then pushes, withdraws and
 * closes work orders, while the tests read the screen through texts() and rows(), which walk the
 * message list's view tree, and read what the client sent through frames(), which filters
 * server.received by type and content_type. waitFor here advances the main looper's clock 50 ms
 * per round, so delayed main-thread posts come due.
 */
package com.renrovan.aics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renrovan.aics.thirdtool.ratingbar.BaseRatingBar;
import com.renrovan.aics.ui.activity.IMActivity;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ResourceUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.aics.AicsServer;

/** The chat with support, opened through AICS as the game does, against the customer-service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ImTest {
    private AicsServer server;
    private IMActivity chat;
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() throws Exception {
        // Each test here goes through openChat, whose init created the service that is destroyed
        // here.
        ConstantUtil.webSocketService.onDestroy();
        ConstantUtil.webSocketService = null;
        ConstantUtil.getMessageListener = null;
        server.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 50 ms looper time plus a 10 ms real sleep each; it returns without
        // failing on timeout.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** init, then AICS.openChat; the system's parts (the bound service, the started activity) are played here. */
    private void openChat(String extraConfig) throws Exception {
        server = new AicsServer().start();
        AicsTest.init(game, server, extraConfig);
        // Waits until the server holds exactly one websocket connection, so later pushes reach
        // this client.
        waitFor(() -> server.connections() == 1);
    }

    private void startChat() throws Exception {
        // Robolectric only records startActivity; the recorded intent is taken back and IMActivity
        // is built from it and set up through onResume.
        AICS.openChat(game, null, false);
        Intent intent = shadowOf(game).getNextStartedActivity();
        chat = Robolectric.buildActivity(IMActivity.class, intent).setup().get();
    }

    private <T extends View> T view(String name) {
        // IMActivity's own findViewById overload takes a resource name rather than an int id.
        return chat.findViewById(name);
    }

    /** The chat's shown text views. */
    private List<TextView> texts() {
        // Breadth-first walk from the message list; only shown text views with some text are kept,
        // so a hidden or removed row drops out of rows().
        List<TextView> found = new ArrayList<>();
        List<View> todo = new ArrayList<>();
        todo.add(chat.messageRecyclerView);
        while (!todo.isEmpty()) {
            View view = todo.remove(0);
            if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
                found.add((TextView) view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                todo.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return found;
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (TextView text : texts()) {
            rows.add(text.getText().toString());
        }
        return rows;
    }

    /**
     * A null contentType matches any content_type, which the chat_read_all checks use.
     */
    private List<JSONObject> frames(String type, String contentType) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject frame : server.received) {
            if (type.equals(frame.optString("type")) && (contentType == null || contentType.equals(frame.optString("content_type")))) {
                found.add(frame);
            }
        }
        return found;
    }

    /**
     * Sets the input and then clicks send; the send button's enabled state follows the input text.
     */
    private void send(String text) {
        EditText input = view("tgs_aics_im_message_input");
        input.setText(text);
        view("tgs_aics_im_message_send").performClick();
    }

    @Test
    public void chatShowsHistorySendsTextAndTakesSupportMessages() throws Exception {
        openChat("");
        List<Integer> unread = new CopyOnWriteArrayList<>();
        AICS.getUnreadMessageCount(game, unread::add);
        // Pushed before the chat opens, so the message is stashed; the wait is for two counts, the
        // initial answer and the one the stashed push brings.
        server.pushChat("Welcome back [smile]");
        waitFor(() -> unread.size() == 2);
        startChat();
        // The stashed message appears as a row once the chat opens.
        waitFor(() -> rows().contains("Welcome back [smile]"));
        assertTrue(rows().toString(), rows().contains("Welcome back [smile]"));
        assertEquals(View.VISIBLE, view("tgs_aics_im_message_input_layout").getVisibility());

        // Whitespace-only input leaves the send button disabled.
        send("   ");
        assertFalse(view("tgs_aics_im_message_send").isEnabled());
        send("My sword vanished");
        View status = view("tgs_aics_outcoming_message_send_status_container");
        // The status view is looked up once; the wait needs both the sent CHAT_MESSAGE frame and
        // that status indicator hidden.
        waitFor(() -> frames("chat", "CHAT_MESSAGE").size() == 1 && status != null && status.getVisibility() == View.GONE);
        assertEquals(1, frames("chat", "CHAT_MESSAGE").size());
        assertTrue(rows().contains("My sword vanished"));
        assertEquals(View.GONE, view("tgs_aics_outcoming_message_send_status_container").getVisibility());

        // pushChat returns the message id that withdraw takes later; the anchor shows as its text
        // only, so the row reads "We are looking into it".
        String id = server.pushChat("We are <a href=\"https://example.com/help\">looking</a> into it", "CHAT_MESSAGE");
        // A support message arriving while the chat is open makes the client send chat_read_all.
        waitFor(() -> rows().contains("We are looking into it") && !frames("chat_read_all", null).isEmpty());
        assertFalse(frames("chat_read_all", null).isEmpty());
        // with the chat open the game hears only the chat's read-all: 0, the server's count
        assertEquals(Collections.nCopies(unread.size() - 2, 0), unread.subList(2, unread.size()));
        // Withdrawing by id removes the row from the shown list.
        server.withdraw(id);
        waitFor(() -> !rows().contains("We are looking into it"));
        assertFalse(rows().contains("We are looking into it"));
    }

    @Test
    public void emojiPanelInsertsTheEmojiToken() throws Exception {
        openChat("");
        startChat();
        view("tgs_aics_im_message_emoji").performClick();
        assertEquals(View.VISIBLE, view("tgs_aics_im_emoji_layout").getVisibility());
        EditText input = view("tgs_aics_im_message_input");
        // With the caret at 0 in an empty input, the first grid item's token "[angry]" becomes the
        // whole text.
        input.setSelection(0);
        GridView grid = view("tgs_aics_im_emoji_grid_view");
        grid.performItemClick(null, 0, 0);
        assertEquals("[angry]", input.getText().toString());
        // Back first closes the emoji panel; the activity keeps running.
        chat.onBackPressed();
        assertEquals(View.GONE, view("tgs_aics_im_emoji_layout").getVisibility());
        assertFalse(chat.isFinishing());
    }

    @Test
    public void aClosedWorkOrderAsksForARatingThatSendsThePickedScore() throws Exception {
        openChat("");
        startChat();
        // Waiting until the input bar is visible ensures its later INVISIBLE state comes from the
        // closed work order.
        waitFor(() -> view("tgs_aics_im_message_input_layout").getVisibility() == View.VISIBLE);
        // After the orders close, the next send brings up a tips dialog and hides the input bar.
        server.closeWorkOrders();
        send("one more thing");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, view("tgs_aics_im_message_input_layout").getVisibility());
        Dialog tips = ShadowDialog.getLatestDialog();
        // The tips dialog's right button opens the rating dialog, which is detected as a new
        // latest dialog.
        tips.findViewById(ResourceUtil.getId(chat, "tgs_aics_tips_dialog_right_btn")).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != tips);
        Dialog rating = ShadowDialog.getLatestDialog();
        BaseRatingBar stars = rating.findViewById(ResourceUtil.getId(chat, "tgs_aics_rating_bar"));
        // Clicking the second star gives ratingScore 2, and checking the second tag sends tag id
        // 2.
        stars.getChildAt(1).performClick();
        ViewGroup tags = rating.findViewById(ResourceUtil.getId(chat, "tgs_aics_evaluate_tag_flowlayout"));
        ((CheckBox) tags.getChildAt(1)).setChecked(true);
        rating.findViewById(ResourceUtil.getId(chat, "tgs_aics_evaluate_dialog_submit")).performClick();
        // Submitting sends a RATING_SCORE frame, shows a "Rated" row and makes the input bar
        // visible again.
        waitFor(() -> frames("chat", "RATING_SCORE").size() == 1 && rows().contains("Rated"));
        JSONObject score = new JSONObject(frames("chat", "RATING_SCORE").get(0).getString("content")).getJSONObject("rating");
        assertEquals(2, score.getInt("ratingScore"));
        assertEquals("[2]", score.getJSONArray("ratingTagId").toString());
        assertEquals(View.VISIBLE, view("tgs_aics_im_message_input_layout").getVisibility());
    }

    @Test
    public void theLogLinkUploadsTheClientLog() throws Exception {
        // Temporary log file whose path reaches the SDK through the logFilePath entry of the init
        // config.
        File log = File.createTempFile("game", ".log");
        try (FileOutputStream out = new FileOutputStream(log)) {
            out.write("level 3 crashed".getBytes("UTF-8"));
        }
        openChat(",\"logFilePath\":\"" + log.getPath() + "\"");
        startChat();
        // A CLIENT_APP_LOG_REQUEST push shows a row with a "Tap to send" link.
        server.pushChat("please send your log", "CLIENT_APP_LOG_REQUEST");
        waitFor(() -> rows().toString().contains("Tap to send"));
        // Each URLSpan in the shown rows is invoked directly, as a tap on the link would invoke
        // it.
        for (TextView row : texts()) {
            for (URLSpan link : new android.text.SpannableString(row.getText()).getSpans(0, row.length(), URLSpan.class)) {
                link.onClick(row);
            }
        }
        // The upload frame's file URL lies under the server's /aics/files/ path, so the log file
        // was uploaded to the server before the frame was sent.
        waitFor(() -> frames("chat", "CLIENT_TYPE_LOG_FILE_UPLOAD").size() == 1 && rows().toString().contains("Sent"));
        JSONObject file = new JSONObject(frames("chat", "CLIENT_TYPE_LOG_FILE_UPLOAD").get(0).getString("content"))
                .getJSONArray("files").getJSONObject(0);
        assertTrue(file.toString(), file.getString("url").startsWith(server.locatorUrl() + "/aics/files/"));
        assertTrue(rows().contains("Log sent"));
    }
}
