/*
 * Plays a two-page survey through QuestionnaireActivity. The server is given the survey built by
 * questionnaire, and the screen is opened. A next tap without the required answer shows errors,
 * then page 1 is answered, the screen is destroyed and reopened, and page 2 is answered and
 * submitted. Helpers find views by resource entry name in a depth-first walk. After every tap,
 * click lays out again the list kept in current, because a RecyclerView only has rows for what was
 * laid out.
 */
package com.caldaza.example;

import static com.caldaza.example.AicsScenario.waitFor;
import static com.caldaza.example.Play.say;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrovan.aics.AICS;
import com.renrovan.aics.adapter.QuestionnaireRecyclerAdapter;
import com.renrovan.aics.ui.activity.QuestionnaireActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import standin.aics.AicsServer;

/** A two-page questionnaire the stand-in serves: refused with a required answer missing, answered, left, reopened, submitted. */
class AicsQuestionnaireScenario {
    /**
     * Page 1 holds a required single choice and a multiple choice whose last option is marked
     * optionMutex. It also has an email blank and a paginator entry.
     */
    static final String PAGE_1 = "[{\"type\":\"radio\",\"id\":\"q1\",\"title\":\"How often do you play?\",\"required\":true,\"topicNumber\":1,"
            + "\"options\":[{\"id\":\"o1\",\"label\":\"Daily\"},{\"id\":\"o2\",\"label\":\"Weekly\"}]},"
            + "{\"type\":\"checkbox\",\"id\":\"q2\",\"title\":\"Which modes do you play?\",\"topicNumber\":2,\"options\":[{\"id\":\"m1\",\"label\":\"Raids\"},"
            + "{\"id\":\"m2\",\"label\":\"Arena\"},{\"id\":\"m3\",\"label\":\"None of these\",\"optionMutex\":true}]},"
            + "{\"type\":\"fillBlank\",\"id\":\"q3\",\"title\":\"Your email\",\"inputType\":\"email\",\"topicNumber\":3},"
            + "{\"type\":\"paginator\",\"id\":\"p1\"}]";
    /**
     * Page 2 holds a required weight question over two rows, a two-by-two matrix of single
     * choices, and an end entry.
     */
    static final String PAGE_2 = "[{\"type\":\"weight\",\"id\":\"q4\",\"title\":\"Share 100 points\",\"required\":true,\"topicNumber\":4,"
            + "\"rows\":[{\"id\":\"w1\",\"title\":\"Story\"},{\"id\":\"w2\",\"title\":\"Combat\"}]},"
            + "{\"type\":\"matrixRadio\",\"id\":\"q5\",\"title\":\"How do you like it?\",\"topicNumber\":5,"
            + "\"rows\":[{\"id\":\"r1\",\"title\":\"Graphics\"},{\"id\":\"r2\",\"title\":\"Music\"}],"
            + "\"columns\":[{\"id\":\"c1\",\"title\":\"Good\"},{\"id\":\"c2\",\"title\":\"Bad\"}]},"
            + "{\"type\":\"end\",\"id\":\"e1\"}]";

    /**
     * The page bodies are put in as strings keyed by page number, not as nested JSON arrays.
     */
    static String questionnaire() throws Exception {
        return new JSONObject().put("title", "Player survey").put("version", "3").put("language_code", "en")
                .put("display_question_number", true).put("display_question_tag", true)
                .put("info", new JSONObject().put("1", PAGE_1).put("2", PAGE_2)).toString();
    }

    static void play(Activity game, AicsServer server) throws Exception {
        server.put("questionnaire/survey-7", questionnaire());
        ActivityController<QuestionnaireActivity> screen = open(game);
        RecyclerView list = screen.get().questionnaireRecyclerView;
        say("questionnaire page 1: " + texts(list));
        // Nothing is answered yet, so the required first question blocks the page change and
        // errors reads its visible message.
        click(button(list));
        say("next page without the required answer: " + errors(list));
        click(option(list, "Weekly"));
        click(option(list, "Raids"));
        click(option(list, "Arena"));
        // Index 0 picks the first edit text on page 1, the email blank.
        type(list, "tgs_aics_questionnaire_edit_text", 0, "hero@example.com");
        click(button(list));
        say("answered, on page 2: " + texts(list));
        // The screen is torn down fully, so the next open shows on which page a new activity
        // resumes.
        screen.pause().stop().destroy();
        say("left the questionnaire on page 2");

        screen = open(game);
        list = screen.get().questionnaireRecyclerView;
        // getCurrentPageNo counts from 0, hence the +1 in the printed page.
        say("reopened on page " + (((QuestionnaireRecyclerAdapter) list.getAdapter()).getCurrentPageNo() + 1) + ": " + texts(list));
        // 70 and 30 together make the 100 points the weight question asks to share.
        type(list, "tgs_aics_questionnaire_item_weight_row_edit", 0, "70");
        type(list, "tgs_aics_questionnaire_item_weight_row_edit", 1, "30");
        // Compound buttons inside a RadioGroup are left out. Of the rest, the first and last in
        // tree order are ticked.
        List<View> cells = find(list, v -> v instanceof CompoundButton && !(v.getParent() instanceof android.widget.RadioGroup));
        click(cells.get(0));
        click(cells.get(cells.size() - 1));
        click(button(list));
        // The whole received list is searched as text, so any frame naming questionnaire_content
        // ends the wait.
        waitFor(() -> server.received.toString().contains("questionnaire_content"));
        for (JSONObject post : server.received) {
            if ("/aics/questionnaire".equals(post.optString("path"))) {
                say("submit reached the stand-in: questionnaire_id=" + post.optString("questionnaire_id") + ", version="
                        + post.optString("questionnaire_version") + ", answers " + post.optString("questionnaire_content"));
            }
        }
        QuestionnaireActivity submitted = screen.get();
        waitFor(submitted::isFinishing);
        say("screen finished: " + submitted.isFinishing());
    }

    /**
     * Each open starts a new intent on the game and consumes it. The wait lets the screen load the
     * survey before the first layout.
     */
    private static ActivityController<QuestionnaireActivity> open(Activity game) throws Exception {
        AICS.openQuestionnaire(game, "survey-7", "d-1", "s1", "p-1001", "eu");
        ActivityController<QuestionnaireActivity> screen = Robolectric.buildActivity(QuestionnaireActivity.class,
                Shadows.shadowOf(game).getNextStartedActivity()).setup();
        waitFor(() -> screen.get().questionnaireRecyclerView.getAdapter() != null);
        layout(screen.get().questionnaireRecyclerView);
        return screen;
    }

    /**
     * The list that click lays out again. It is set on each layout call, so after open it is the
     * latest screen's list.
     */
    static RecyclerView current;

    /**
     * Runs pending main-looper work, then measures and lays out the list at exactly 1080 by 6000
     * px. The tall viewport lets the rows of a page be bound, so find can see them.
     */
    static void layout(RecyclerView list) throws Exception {
        current = list;
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
    }

    interface Match {
        boolean test(View v);
    }

    /**
     * Pre-order and including root itself, so matches come back in tree order.
     */
    static List<View> find(View root, Match match) {
        List<View> found = new ArrayList<>();
        if (match.test(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), match));
            }
        }
        return found;
    }

    static String name(View v) {
        // Views without an id give an empty name and so never match a lookup by name.
        return v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId());
    }

    static View option(View root, String label) {
        // get(0) throws when no option title shows this label; button fails the same way when no
        // button is found.
        return find(root, v -> name(v).equals("tgs_aics_options_title") && ((TextView) v).getText().toString().equals(label)).get(0);
    }

    static View button(View root) {
        return find(root, v -> v instanceof Button && name(v).equals("tgs_aics_questionnaire_button")).get(0);
    }

    static void click(View v) throws Exception {
        v.performClick();
        layout(current);
    }

    /**
     * Focus moves in before and out after the text is set, like a player's edit. Unlike click, no
     * layout follows.
     */
    static void type(View root, String id, int index, String text) throws Exception {
        EditText edit = (EditText) find(root, v -> name(v).equals(id)).get(index);
        edit.requestFocus();
        edit.setText(text);
        edit.clearFocus();
    }

    /**
     * Only visible question titles are kept, returned as a JSON array string. errors does the same
     * for visible error messages.
     */
    static String texts(View root) {
        JSONArray titles = new JSONArray();
        for (View v : find(root, v -> name(v).equals("tgs_aics_questionnaire_title") && v.getVisibility() == View.VISIBLE)) {
            titles.put(((TextView) v).getText().toString());
        }
        return titles.toString();
    }

    static String errors(View root) {
        JSONArray errors = new JSONArray();
        for (View v : find(root, v -> name(v).equals("tgs_aics_questionnaire_error_msg") && v.getVisibility() == View.VISIBLE)) {
            errors.put(((TextView) v).getText().toString());
        }
        return errors.toString();
    }
}
