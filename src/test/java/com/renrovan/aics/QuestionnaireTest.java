/*
 * The server serves questionnaire s7 as two JSON pages, AICS.openQuestionnaire records a
 * QuestionnaireActivity intent, and open() builds the screen from it and waits for its
 * RecyclerView adapter. After every click, layout() lays the list out in a fixed 1080 by 6000 box,
 * so every row of a page has a view, and views() collects only the shown views with a given
 * resource id name. The first three tests drive the screen, one of them through to the submit
 * POST. The last two call QuestionnaireBean.parseJSON and the question beans directly to check
 * validation and relations.
 */
package com.renrovan.aics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrovan.aics.adapter.QuestionnaireRecyclerAdapter;
import com.renrovan.aics.bean.BaseBean;
import com.renrovan.aics.bean.questionnaire.QuestionnaireBean;
import com.renrovan.aics.bean.questionnaire.QuestionnaireCommonBean;
import com.renrovan.aics.bean.questionnaire.WeightQuestionBean;
import com.renrovan.aics.http.HttpApi;
import com.renrovan.aics.ui.activity.QuestionnaireActivity;
import com.renrovan.aics.utils.ConstantUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import standin.aics.AicsServer;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {
    /**
     * Page one ends with a paginator; q7 is required, but its only option carries a relation on q2
     * with value m2, and in the tests below q7 never blocks the page while m2 is unpicked.
     */
    private static final String PAGE_1 = "[{\"type\":\"radio\",\"id\":\"q1\",\"title\":\"Often?\",\"required\":true,"
            + "\"options\":[{\"id\":\"o1\",\"label\":\"Daily\"},{\"id\":\"o2\",\"label\":\"Weekly\"}]},"
            + "{\"type\":\"checkbox\",\"id\":\"q2\",\"title\":\"Modes\",\"options\":[{\"id\":\"m1\",\"label\":\"Raids\"},{\"id\":\"m2\",\"label\":\"Arena\"}]},"
            + "{\"type\":\"fillBlank\",\"id\":\"q3\",\"title\":\"Email\",\"inputType\":\"email\"},"
            + "{\"type\":\"checkbox\",\"id\":\"q7\",\"title\":\"League\",\"required\":true,\"options\":[{\"id\":\"l1\",\"label\":\"Gold\","
            + "\"optionRelations\":[{\"relationTopicId\":\"q2\",\"relationType\":\"some\",\"relationValues\":[\"m2\"]}]}]},{\"type\":\"paginator\",\"id\":\"p1\"}]";
    /**
     * Page two: a required weight question with two rows, a matrix radio, a fill-in, an upload and
     * the end marker.
     */
    private static final String PAGE_2 = "[{\"type\":\"weight\",\"id\":\"q4\",\"title\":\"Points\",\"required\":true,"
            + "\"rows\":[{\"id\":\"w1\",\"title\":\"Story\"},{\"id\":\"w2\",\"title\":\"Combat\"}]},"
            + "{\"type\":\"matrixRadio\",\"id\":\"q5\",\"title\":\"Like\",\"rows\":[{\"id\":\"r1\",\"title\":\"Music\"}],"
            + "\"columns\":[{\"id\":\"c1\",\"title\":\"Good\"},{\"id\":\"c2\",\"title\":\"Bad\"}]},{\"type\":\"fillBlank\",\"id\":\"q6\",\"title\":\"Nick\"},"
            + "{\"type\":\"upload\",\"id\":\"q9\",\"title\":\"Shots\"},{\"type\":\"end\",\"id\":\"e1\"}]";
    private AicsServer server;
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();
    private RecyclerView list;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            ConstantUtil.webSocketService.onDestroy();
            ConstantUtil.webSocketService = null;
            server.stop();
        }
    }

    private ActivityController<QuestionnaireActivity> open() throws Exception {
        // The server and SDK are set up once per test; a second open() reuses them and only
        // rebuilds the screen.
        if (server == null) {
            server = new AicsServer().start();
            // info maps page numbers "1" and "2" to page JSON; version 3 and language en come back
            // in the submit POST.
            server.put("questionnaire/s7", new JSONObject().put("title", "Survey").put("version", "3").put("language_code", "en")
                    .put("info", new JSONObject().put("1", PAGE_1).put("2", PAGE_2)).toString());
            AicsTest.init(game, server, "");
        }
        AICS.openQuestionnaire(game, "s7", "d1", "s1", "p1", "eu");
        ActivityController<QuestionnaireActivity> screen = Robolectric.buildActivity(QuestionnaireActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        // The adapter is set only once the questionnaire has loaded, so the wait polls for it.
        AicsTest.waitFor(() -> screen.get().questionnaireRecyclerView.getAdapter() != null);
        list = screen.get().questionnaireRecyclerView;
        layout();
        return screen;
    }

    private void layout() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Exact measure specs force the RecyclerView to lay out its children; the 6000 px height
        // gives a whole page's rows their views.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
    }

    private List<View> views(View root, String id) {
        List<View> found = new ArrayList<>();
        // A view counts only while shown, so rows hidden by relations or by a page change are
        // skipped; the recursion keeps tree order, which the index arguments rely on.
        if (root.getId() == RuntimeEnvironment.getApplication().getResources().getIdentifier(id, "id", "com.caldaza") && root.isShown()) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    private String texts(String id) {
        JSONArray texts = new JSONArray();
        for (View v : views(list, id)) {
            texts.put(((TextView) v).getText().toString());
        }
        return texts.toString();
    }

    private void click(String id, int index) throws Exception {
        // Laying out again after the click makes rebinding, such as error messages or the next
        // page, visible to views().
        views(list, id).get(index).performClick();
        layout();
    }

    private void type(String id, int index, String text) {
        EditText edit = (EditText) views(list, id).get(index);
        edit.requestFocus();
        edit.setText(text);
    }

    @Test
    public void pagesRefuseAMissingRequiredAnswerAndGoOnWhenAnswered() throws Exception {
        open();
        assertTrue(texts("tgs_aics_questionnaire_title").startsWith("[\"Often?"));
        // With nothing answered, Next shows a single error; q1 is required, and q7's only option
        // depends on m2.
        click("tgs_aics_questionnaire_button", 0);
        assertEquals("[\"This question is required\"]", texts("tgs_aics_questionnaire_error_msg"));
        // Option titles run Daily, Weekly, Raids, Arena, so indexes 1 and 2 answer q1 with Weekly
        // and q2 with Raids.
        click("tgs_aics_options_title", 1);
        click("tgs_aics_options_title", 2);
        click("tgs_aics_questionnaire_button", 0);
        // Page numbers count from 0, so 1 is the second page.
        assertEquals(1, ((QuestionnaireRecyclerAdapter) list.getAdapter()).getCurrentPageNo());
        assertTrue(texts("tgs_aics_questionnaire_title").contains("Points"));
    }

    @Test
    public void aDraftReopensOnItsPageAndTheSubmitCarriesTheAnswers() throws Exception {
        ActivityController<QuestionnaireActivity> screen = open();
        click("tgs_aics_options_title", 0);
        type("tgs_aics_questionnaire_edit_text", 0, "hero@example.com");
        click("tgs_aics_questionnaire_button", 0);
        // Destroying the screen after reaching page two leaves a draft, and reopening starts on
        // that page.
        screen.pause().stop().destroy();
        screen = open();
        assertEquals(1, ((QuestionnaireRecyclerAdapter) list.getAdapter()).getCurrentPageNo());
        // Weights 70 and 30 add up to 100, which the weight rule accepts.
        type("tgs_aics_questionnaire_item_weight_row_edit", 0, "70");
        type("tgs_aics_questionnaire_item_weight_row_edit", 1, "30");
        type("tgs_aics_questionnaire_edit_text", 0, "zed");
        // A file under another questionnaire's upload folder, s8, must survive s7's submit, as
        // checked after the POST.
        File otherDraftsFile = new File(game.getFilesDir(), "tgs_aics_upload/s8/shot.png");
        assertTrue(otherDraftsFile.getParentFile().mkdirs() && otherDraftsFile.createNewFile());
        click("tgs_aics_questionnaire_button", 0);
        AicsTest.waitFor(() -> server.received.toString().contains("questionnaire_content"));
        assertTrue(otherDraftsFile.exists());
        JSONObject post = server.received.get(server.received.size() - 1);
        // Distribute, server, player and region ids come from the openQuestionnaire arguments;
        // version and language come from the served questionnaire.
        assertEquals("s7 d1 3 en s1 p1 eu", post.optString("questionnaire_id") + " " + post.optString("distribute_id") + " "
                + post.optString("questionnaire_version") + " " + post.optString("questionnaire_lang") + " "
                + post.optString("server_id") + " " + post.optString("player_id") + " " + post.optString("region_id"));
        // The server keeps answers under questionnaire id and player id; the weight answer is an
        // object of row id to value.
        JSONObject answers = server.answers.get("s7/p1");
        assertEquals("o1 hero@example.com {\"w1\":70,\"w2\":30} -3 zed", answers.optString("q1") + " " + answers.optString("q3") + " "
                + answers.optString("q4") + " " + answers.optString("q5_r1") + " " + answers.optString("q6"));
        QuestionnaireActivity reopened = screen.get();
        // A successful submit finishes the activity.
        AicsTest.waitFor(reopened::isFinishing);
        assertTrue(reopened.isFinishing());

        AtomicReference<BaseBean> unknown = new AtomicReference<>();
        // Submitting for a questionnaire the server lacks returns the server's error text as the
        // message.
        HttpApi.getInstance().submitQuestionnaireData(game, "d1", "s8", "3", "en", "s1", "p1", "eu", "{}", unknown::set);
        AicsTest.waitFor(() -> unknown.get() != null);
        assertEquals("no questionnaire s8", unknown.get().getMsg());
    }

    @Test
    public void aDraftWithoutAnEntryForAPageStillFillsTheLaterPage() throws Exception {
        // The draft has an entry only under key "1", which holds q6 from page two, so draft keys
        // count pages from 0; the screen opens on that page with q6 filled even though page 0 has
        // no entry.
        game.getSharedPreferences("tgs_aics_questionnaire_drafts", 0).edit().putString("s7", "{\"1\":{\"q6\":\"zed\"}}").commit();
        open();
        assertEquals(1, ((QuestionnaireRecyclerAdapter) list.getAdapter()).getCurrentPageNo());
        assertEquals("zed", ((EditText) views(list, "tgs_aics_questionnaire_edit_text").get(0)).getText().toString());
    }

    @Test
    public void requiredEmptyBadEmailAndAWeightTotalNot100AreRefused() throws Exception {
        JSONArray items = new JSONArray(PAGE_1);
        JSONArray page2 = new JSONArray(PAGE_2);
        // parseJSON returns all six items as questions, paginator included, so the weight question
        // taken from page two sits at index 5.
        items.put(page2.get(0));
        List<QuestionnaireCommonBean> q = QuestionnaireBean.parseJSON(items, "", "", "", "", true, "", false, false, false).questions;
        assertFalse(q.get(0).isCanSubmit(game));
        assertEquals("This question is required", q.get(0).cannotSubmitReason);
        // A value with no dot after the @ fails the email check.
        q.get(2).currentValue = "hero@example";
        assertFalse(q.get(2).isCanSubmit(game));
        assertEquals("Please enter a valid email address", q.get(2).cannotSubmitReason);
        WeightQuestionBean weight = (WeightQuestionBean) q.get(5);
        // 60 + 30 = 90 is refused with the total in the reason; raising the second row to 40 makes
        // 100, and q2, not required, passes while empty.
        weight.rows.get(0).value = 60;
        weight.rows.get(1).value = 30;
        assertFalse(weight.isCanSubmit(game));
        assertEquals("Total: 90, the weights must add up to 100", weight.cannotSubmitReason);
        weight.rows.get(1).value = 40;
        assertTrue(weight.isCanSubmit(game) && q.get(1).isCanSubmit(game));
    }

    @Test
    public void aNoneRelationOnASingleChoiceQuestionIsWorkedOutAndKeepsTheQuestionShown() throws Exception {
        // q8 is tied to q1 by a "none" relation on o2; with q1 set to o1, refreshData over the
        // whole list keeps q8 shown.
        JSONArray items = new JSONArray(PAGE_1).put(new JSONObject("{\"type\":\"fillBlank\",\"id\":\"q8\",\"title\":\"Why\","
                + "\"topicRelations\":[{\"relationTopicId\":\"q1\",\"relationType\":\"none\",\"relationValues\":[\"o2\"]}]}"));
        List<QuestionnaireCommonBean> q = QuestionnaireBean.parseJSON(items, "", "", "", "", true, "", false, false, false).questions;
        QuestionnaireCommonBean why = q.get(q.size() - 1);
        q.get(0).currentValue = "o1";
        why.refreshData(q);
        assertFalse(why.isRelationHidden);
    }
}
