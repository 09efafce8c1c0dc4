/*
 * Tests the AICS help-center entry points openHelp, openFAQ and openForm against an AicsServer
 * that is started for each test. Each test puts canned JSON replies on the server under a key,
 * calls an entry point, and then launches the started activity itself with open, because
 * Robolectric only records started intents. Results are checked in the views and in
 * server.received, the JSON messages the server got, which received filters by key and value.
 * tearDown clears ConstantUtil's static websocket state so that the next test's init starts from
 * nothing.
 */
package com.renrovan.aics;

import static com.renrovan.aics.AicsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrovan.aics.adapter.FormListAdapter;
import com.renrovan.aics.bean.FormListBean;
import com.renrovan.aics.bean.SelfServiceBean;
import com.renrovan.aics.thirdtool.datapicker.DatePicker;
import com.renrovan.aics.thirdtool.datapicker.entity.DateEntity;
import com.renrovan.aics.ui.activity.FAQDetailActivity;
import com.renrovan.aics.ui.activity.FAQListActivity;
import com.renrovan.aics.ui.activity.FormCreateActivity;
import com.renrovan.aics.ui.activity.HomeActivity;
import com.renrovan.aics.utils.ConstantUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.ypx.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.aics.AicsServer;

/** Help home, FAQ list and article, form tickets, each through the entry class against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AicsFaqTest {
    private AicsServer server;
    /**
     * A fresh activity per test, since JUnit creates a new instance of the class for every test
     * method.
     */
    private final Activity game = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() throws Exception {
        server = new AicsServer().start();
        AicsTest.init(game, server, "");
    }

    @After
    public void tearDown() throws Exception {
        // The websocket service, listener and stash are held in static fields; they are destroyed
        // or cleared so nothing leaks into the next test.
        ConstantUtil.webSocketService.onDestroy();
        ConstantUtil.webSocketService = null;
        ConstantUtil.getMessageListener = null;
        ConstantUtil.tmpStashMessageList.clear();
        server.stop();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails early if the intent targets a different activity, then builds and sets up that
        // activity with the intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** What the stand-in got with each key equal to its value. */
    private List<JSONObject> received(String... keyValues) {
        // keyValues holds key, value pairs, so its length must be even, and a missing key reads as
        // "" through optString; received("path", "/aics/faq/tap", "event", "solved") keeps only
        // the messages where both pairs match, and no pairs matches every message.
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject r : server.received) {
            boolean all = true;
            for (int i = 0; i < keyValues.length; i += 2) {
                all &= keyValues[i + 1].equals(r.optString(keyValues[i]));
            }
            if (all) {
                found.add(r);
            }
        }
        return found;
    }

    private JSONObject formDetail() throws Exception {
        // The content of the FORM message is itself a JSON string, and its formDetail object holds
        // formId and formReplyContent; this throws if no FORM message has arrived yet.
        return new JSONObject(received("content_type", "FORM").get(0).optString("content")).optJSONObject("formDetail");
    }

    /** JSON written with single quotes. */
    private static String q(String json) {
        // Values therefore cannot contain apostrophes; {'a':'b'} becomes {"a":"b"}.
        return json.replace('\'', '"');
    }

    @Test
    public void helpHomeShowsTheSectionsAndItsEntriesOpenTheListAndTheArticle() throws Exception {
        // A home page with two self-service entries, one focus item and one help-center topic; the
        // list for c1 is also put so that the topic can be opened.
        server.put("faq_homepage", q("{'selfService':{'title':'Self service','items':[{'icon':'','title':'Report a bug',"
                + "'url':'aics://form?id=f1'},{'icon':'','title':'Recharge','url':'aics://recharge_record_query'}]},"
                + "'faqFocus':{'title':'Hot','items':[{'title':'Lost items','url':'aics://detail?id=a1'}]},"
                + "'helpCenter':{'title':'Topics','items':[{'title':'Account','url':'aics://list?id=c1'}]}}"));
        server.put("faq_list/c1", q("{'title':'Account','items':[{'title':'Bind email','url':'aics://detail?id=a2'}]}"));
        AICS.openHelp(game);
        HomeActivity home = open(HomeActivity.class, shadowOf(game).getNextStartedActivity());
        GridView grid = home.findViewById("tgs_aics_home_self_service_grid");
        // The grid fills once the home page reply arrives.
        waitFor(() -> grid.getCount() == 2);
        assertEquals("Report a bug", ((SelfServiceBean.Item) grid.getItemAtPosition(0)).getTitle());
        assertEquals("Hot", ((TextView) home.findViewById("tgs_aics_home_attention_title")).getText().toString());
        // A self-service entry starts an activity with its url in the "url" extra; which activity
        // it starts is not checked here.
        grid.performItemClick(null, 0, 0);
        assertEquals("aics://form?id=f1", shadowOf(home).getNextStartedActivity().getStringExtra("url"));

        ((LinearLayout) home.findViewById("tgs_aics_home_help_center_list")).getChildAt(0).performClick();
        // The help-center topic opens FAQListActivity for c1.
        FAQListActivity list = open(FAQListActivity.class, shadowOf(home).getNextStartedActivity());
        ListView entries = list.findViewById("tgs_aics_faq_list_view");
        waitFor(() -> entries.getCount() == 1);
        // The list's items are the plain entry titles.
        assertEquals("Bind email", entries.getItemAtPosition(0));
        entries.performItemClick(null, 0, 0);
        // Picking an entry opens the article with its url.
        Intent article = shadowOf(list).getNextStartedActivity();
        assertEquals(FAQDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("aics://detail?id=a2", article.getStringExtra("url"));
    }

    @Test
    public void anArticleShowsItsTextAndTakesOneFeedback() throws Exception {
        server.put("faq_detail/a1", q("{'title':'Lost items','content':'<p>Check the mailbox.</p>'}"));
        AICS.openFAQ(game, "a1");
        FAQDetailActivity detail = open(FAQDetailActivity.class, shadowOf(game).getNextStartedActivity());
        WebView page = detail.findViewById("tgs_aics_faqdetail_richtext");
        // The article is loaded into the WebView as HTML data once the reply arrives.
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // The title is put in bold in a paragraph ahead of the article's content.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<b>Lost items</b></p><br/><p>Check the mailbox.</p>"));
        detail.findViewById("tgs_aics_faqdetail_solved_btn").performClick();
        // This second feedback click is expected to be refused locally with a toast.
        detail.findViewById("tgs_aics_faqdetail_unsolved_btn").performClick();
        waitFor(() -> received("path", "/aics/faq/tap", "event", "solved").size() == 1);
        // Gives an unsolved request, if one were sent, time to arrive before the counts are taken.
        Thread.sleep(200);
        // Opening the article sends one "tap" event.
        assertEquals(1, received("path", "/aics/faq/tap", "event", "tap").size());
        assertEquals(1, received("path", "/aics/faq/tap", "event", "solved").size());
        assertEquals(0, received("path", "/aics/faq/tap", "event", "unsolved").size());
        assertEquals("You have already given feedback on this article.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFormIsCheckedThenSentAsTheFormMessage() throws Exception {
        // f1 has a required name with regex [A-Za-z]+, a required select offering Crash and Lag,
        // and an optional date field.
        server.put("form/f1", q("{'title':'Report a bug','submitText':'Thanks, we are on it','formShowId':'F-1','items':["
                + "{'type':'input','fieldId':'n','fieldName':'name','label':'Name','required':true,'regExpression':'[A-Za-z]+'},"
                + "{'type':'select','fieldId':'k','fieldName':'kind','label':'Kind','required':true,"
                + "'options':[{'label':'Crash'},{'label':'Lag'}]},"
                + "{'type':'date','fieldId':'d','fieldName':'day','label':'Day','format':'yyyy-MM-dd'}]}"));
        AICS.openForm(game, "f1");
        FormCreateActivity form = open(FormCreateActivity.class, shadowOf(game).getNextStartedActivity());
        ListView fields = form.findViewById("tgs_aics_form_listview");
        // Waits for the rows to be laid out as well as counted, because error reads the row views.
        waitFor(() -> fields.getCount() == 3 && fields.getChildCount() == 3);

        View submit = form.findViewById("tgs_aics_form_submit");
        // Submitting an empty form fails on the first required field, the name.
        submit.performClick();
        waitFor(() -> error(form, fields, 0).length() > 0);
        assertEquals("Name is required", error(form, fields, 0));
        ((EditText) fields.getChildAt(0).findViewById(form.getId("form_single_input"))).setText("Ann1");
        // Ann1 passes the required check but fails the regex at the next submit; clicking row 1
        // opens the option dialog.
        fields.performItemClick(fields.getChildAt(1), 1, 1);
        RadioGroup options = ShadowDialog.getLatestDialog().findViewById(form.getId("tgs_aics_radio_group"));
        // Clicking child 2 of the radio group gives the value Lag that is asserted below.
        options.getChildAt(2).performClick();
        ShadowDialog.getLatestDialog().findViewById(form.getId("tgs_aics_confirm")).performClick();
        fields.performItemClick(fields.getChildAt(2), 2, 2);
        DatePicker picker = (DatePicker) ShadowDialog.getLatestDialog();
        // Sets the range 2024-02-29 to 2024-03-01 with 2024-2-31 as the default, a day February
        // does not have; the value sent later is 2024-02-29.
        picker.getWheelLayout().setRange(DateEntity.target(2024, 2, 29), DateEntity.target(2024, 3, 1), DateEntity.target(2024, 2, 31));
        ViewGroup sheet = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) sheet.getChildAt(0)).getChildAt(2).performClick();
        // The third child of the sheet's first row takes the picked date, and this submit checks
        // every field again.
        submit.performClick();
        waitFor(() -> error(form, fields, 0).contains("format"));
        assertEquals("Name is not in the right format", error(form, fields, 0));
        // A failing check sends nothing.
        assertEquals(0, received("content_type", "FORM").size());

        ((EditText) fields.getChildAt(0).findViewById(form.getId("form_single_input"))).setText("Ann");
        // With Ann every check passes, so the form is sent and the success layout shows.
        submit.performClick();
        View success = form.findViewById("tgs_aics_form_submit_success_layout");
        waitFor(() -> success.getVisibility() == View.VISIBLE);
        assertEquals(1, received("content_type", "FORM").size());
        JSONObject detail = formDetail();
        assertEquals("f1", detail.optString("formId"));
        // One entry per field in form order: required is sent as the string "true" or "false", the
        // optional date as "false", the select sends its label, and the date sends the picked day
        // in the field's yyyy-MM-dd format.
        assertEquals(q("[{'label':'Name','fieldName':'name','required':'true','value':'Ann','type':'input'},"
                + "{'label':'Kind','fieldName':'kind','required':'true','value':'Lag','type':'select'},"
                + "{'label':'Day','fieldName':'day','required':'false','value':'2024-02-29','type':'date'}]"),
                detail.optString("formReplyContent"));
        // The success text is the form's submitText.
        assertEquals("Thanks, we are on it", ((TextView) form.findViewById("tgs_aics_form_submit_success_text")).getText().toString());
    }

    @Test
    public void aPickedPictureIsUploadedBeforeTheFormIsSent() throws Exception {
        // A form with a single required picture field.
        server.put("form/p1", q("{'title':'Screenshot','items':[{'type':'picture','fieldId':'s',"
                + "'fieldName':'shot','label':'Screenshot','required':true}]}"));
        AICS.openForm(game, "p1");
        FormCreateActivity form = open(FormCreateActivity.class, shadowOf(game).getNextStartedActivity());
        ListView fields = form.findViewById("tgs_aics_form_listview");
        waitFor(() -> fields.getChildCount() == 1);
        GridLayout grid = fields.getChildAt(0).findViewById(form.getId("form_picture_gridview"));
        // Clicks the last cell of the picture grid before a picture is supplied.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        File shot = new File(form.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // Writes a real 8x8 PNG, so the picked path points at a file that can be uploaded.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture is handed to the adapter below, as the image picker's callback would deliver
        // it.
        ImageItem picked = new ImageItem();
        picked.setPath(shot.getPath());
        ((FormListAdapter) fields.getAdapter()).imgSelectCallback(new ArrayList<>(Collections.singletonList(picked)));
        form.findViewById("tgs_aics_form_submit").performClick();
        View success = form.findViewById("tgs_aics_form_submit_success_layout");
        waitFor(() -> success.getVisibility() == View.VISIBLE);
        // The picture is uploaded before the form is sent, and the form value is the url that the
        // upload returned.
        String url = received("path", "/aics/upload").get(0).optString("url");
        // In the JSON text of formReplyContent, every '/' in the url is written as '\/'.
        assertEquals(q("[{'label':'Screenshot','fieldName':'shot','required':'true','value':'" + url.replace("/", "\\/")
                + "','type':'picture'}]"), formDetail().optString("formReplyContent"));
    }

    @Test
    public void eachDateRangeOfAFormIsSplitIntoItsOwnStartAndEndRows() throws Exception {
        // Three items: two date ranges with an input between them.
        server.put("form/r1", q("{'title':'Absence','items':[{'type':'date_range','fieldId':'a','fieldName':['from','to'],"
                + "'label':['From','To']},{'type':'input','fieldId':'n','fieldName':'note','label':'Note'},"
                + "{'type':'date_range','fieldId':'b','fieldName':['start','end'],'label':['Start','End']}]}"));
        AICS.openForm(game, "r1");
        FormCreateActivity form = open(FormCreateActivity.class, shadowOf(game).getNextStartedActivity());
        ListView fields = form.findViewById("tgs_aics_form_listview");
        // Each date_range becomes two rows, so 2 + 1 + 2 = 5.
        waitFor(() -> fields.getCount() == 5);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < fields.getCount(); i++) {
            FormListBean.Item item = (FormListBean.Item) fields.getAdapter().getItem(i);
            // "+" marks a start row, taken from isStart.
            rows.append(item.label).append(' ').append(item.fieldName).append(item.isStart ? "+ " : " ");
        }
        // The start row of each range carries its first label and name, and the end row carries
        // the second.
        assertEquals("From from+ To to Note note Start start+ End end ", rows.toString());
    }

    private static String error(FormCreateActivity form, ListView fields, int row) {
        // Returns "" while the row is not laid out, so waitFor can poll before the views exist.
        View child = fields.getChildAt(row);
        return child == null ? "" : ((TextView) child.findViewById(form.getId("form_error_text"))).getText().toString();
    }
}
