/*
 * Walks the help centre the way a player would. The server is loaded with a home page, one article
 * and a bug form. Then the help home is opened, an article is read and rated, and the form is
 * submitted once empty and once filled. Each screen is built by Robolectric from the intent the
 * previous screen started, so the steps must run in this order. Outcomes are checked against the
 * server's received list through the taps and forms counters.
 */
package com.caldaza.example;

import static com.caldaza.example.AicsScenario.waitFor;
import static com.caldaza.example.Play.say;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrovan.aics.AICS;
import com.renrovan.aics.bean.SelfServiceBean;
import com.renrovan.aics.ui.activity.FAQDetailActivity;
import com.renrovan.aics.ui.activity.FormCreateActivity;
import com.renrovan.aics.ui.activity.HomeActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.aics.AicsServer;

/** The help home, an article with its feedback, and a form ticket, as a player meets them. */
class AicsFaqScenario {
    static void play(Activity game, AicsServer server) throws Exception {
        server.put("faq_homepage", "{\"selfService\":{\"title\":\"Self service\",\"items\":["
                + "{\"icon\":\"\",\"title\":\"Report a bug\",\"url\":\"aics://form?id=bug\"},"
                + "{\"icon\":\"\",\"title\":\"My recharges\",\"url\":\"aics://recharge_record_query\"}]},"
                + "\"faqFocus\":{\"title\":\"Hot topics\",\"items\":[{\"title\":\"Where are my lost items?\",\"url\":\"aics://detail?id=lost\"}]},"
                + "\"helpCenter\":{\"title\":\"Topics\",\"items\":[{\"title\":\"Account\",\"url\":\"aics://list?id=account\"}]}}");
        server.put("faq_detail/lost", "{\"title\":\"Where are my lost items?\",\"content\":\"<p>Items lost in a crash are sent to your mailbox.</p>\"}");
        server.put("form/bug", "{\"title\":\"Report a bug\",\"submitText\":\"Thanks, we are on it\",\"formShowId\":\"BUG-1\",\"items\":["
                + "{\"type\":\"input\",\"fieldId\":\"where\",\"fieldName\":\"where\",\"label\":\"Where did it happen?\",\"required\":true},"
                + "{\"type\":\"select\",\"fieldId\":\"kind\",\"fieldName\":\"kind\",\"label\":\"Kind\",\"options\":[{\"label\":\"Crash\"},{\"label\":\"Lag\"}]}]}");

        say("faq: opening the help home");
        AICS.openHelp(game);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        GridView grid = home.findViewById("tgs_aics_home_self_service_grid");
        // The grid fills only once the home page reply is parsed, so its items are read after this
        // wait.
        waitFor(() -> grid.getCount() > 0);
        for (int i = 0; i < grid.getCount(); i++) {
            say("  self service: " + ((SelfServiceBean.Item) grid.getItemAtPosition(i)).getTitle());
        }
        LinearLayout focus = home.findViewById("tgs_aics_home_attention_list");
        // The first child of the focus list is the one article served, a TextView whose click
        // starts the detail screen.
        TextView article = (TextView) focus.getChildAt(0);
        say("  in focus: " + article.getText() + " (tapped)");
        article.performClick();
        Intent detailIntent = shadowOf(home).getNextStartedActivity();
        FAQDetailActivity detail = Robolectric.buildActivity(FAQDetailActivity.class, detailIntent).setup().get();
        WebView page = detail.findViewById("tgs_aics_faqdetail_richtext");
        waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
        // Style blocks are removed first, then every tag becomes a space and runs of whitespace
        // shrink to one. The served paragraph therefore prints as the plain sentence "Items lost
        // in a crash are sent to your mailbox."
        say("  article page: " + shadowOf(page).getLastLoadDataWithBaseURL().data.replaceAll("(?s)<style.*?</style>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        detail.findViewById("tgs_aics_faqdetail_solved_btn").performClick();
        // Both buttons are tapped, but the wait below counts only the solved event, so the printed
        // counts show what the second tap sent.
        detail.findViewById("tgs_aics_faqdetail_unsolved_btn").performClick();
        waitFor(() -> taps(server, "solved") == 1);
        say("  feedback events the server got: tap=" + taps(server, "tap") + " solved=" + taps(server, "solved") + " unsolved=" + taps(server, "unsolved"));

        say("form: opening \"Report a bug\" from the home");
        // Position 0 is Report a bug, whose URL leads to the form served under form/bug.
        grid.performItemClick(null, 0, 0);
        FormCreateActivity form = Robolectric.buildActivity(FormCreateActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ListView fields = form.findViewById("tgs_aics_form_listview");
        // Two children means both served fields, the input and the select, have their rows.
        waitFor(() -> fields.getChildCount() == 2);
        View submit = form.findViewById("tgs_aics_form_submit");
        submit.performClick();
        // The where field is required, so an empty submit puts an error on the first row, and the
        // FORM count is printed to show what was sent.
        waitFor(() -> error(form, fields).length() > 0);
        say("  submitted empty: \"" + error(form, fields) + "\", FORM messages sent: " + forms(server));
        ((EditText) fields.getChildAt(0).findViewById(form.getId("form_single_input"))).setText("Dungeon 3, boss room");
        // Tapping the select row opens a dialog of radio options. Its first option, Crash, is
        // picked and confirmed before the form is submitted again.
        fields.performItemClick(fields.getChildAt(1), 1, 1);
        RadioGroup options = ShadowDialog.getLatestDialog().findViewById(form.getId("tgs_aics_radio_group"));
        options.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(form.getId("tgs_aics_confirm")).performClick();
        submit.performClick();
        View success = form.findViewById("tgs_aics_form_submit_success_layout");
        waitFor(() -> success.getVisibility() == View.VISIBLE);
        // A FORM frame carries its content as a JSON string, so it is parsed again to reach
        // formDetail.
        for (JSONObject frame : server.received) {
            if ("FORM".equals(frame.optString("content_type"))) {
                say("  the server got the FORM message: " + new JSONObject(frame.optString("content")).optJSONObject("formDetail")
                        .optString("formReplyContent"));
            }
        }
        say("  success view: \"" + ((TextView) form.findViewById("tgs_aics_form_submit_success_text")).getText() + "\"");
    }

    /**
     * Returns an empty string while the first row is not laid out yet, so the wait loop keeps
     * polling instead of failing.
     */
    private static String error(FormCreateActivity form, ListView fields) {
        View row = fields.getChildAt(0);
        return row == null ? "" : ((TextView) row.findViewById(form.getId("form_error_text"))).getText().toString();
    }

    /**
     * Counts posts to /aics/faq/tap carrying the given event. For example, one solved tap gives
     * taps(server, "solved") == 1.
     */
    private static int taps(AicsServer server, String event) {
        int n = 0;
        for (JSONObject r : server.received) {
            n += "/aics/faq/tap".equals(r.optString("path")) && event.equals(r.optString("event")) ? 1 : 0;
        }
        return n;
    }

    /**
     * Counts received frames whose content_type is FORM, whatever their path.
     */
    private static int forms(AicsServer server) {
        int n = 0;
        for (JSONObject r : server.received) {
            n += "FORM".equals(r.optString("content_type")) ? 1 : 0;
        }
        return n;
    }
}
