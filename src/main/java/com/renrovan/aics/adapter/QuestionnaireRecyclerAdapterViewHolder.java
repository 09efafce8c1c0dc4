/*
 * Holds the views of one questionnaire row and is shared by every row layout. Each view is looked
 * up by its resource name when the holder is built, and any name the row does not have leaves its
 * field null. Callers read the public fields directly, so each field has to be checked for null
 * before it is used for a given row type.
 */
package com.renrovan.aics.adapter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrovan.aics.utils.ResourceUtil;

/**
 * One questionnaire row. The views are looked up by name; an id a row's layout lacks stays null.
 */
public class QuestionnaireRecyclerAdapterViewHolder extends RecyclerView.ViewHolder {
    public TextView titleNumber, title, description, txtQuoteTip, txtErrorMsg, weightTipMsg, etTextView;
    public View isRequiredSymbol, dividerView, titleLayout, videoLayout;
    public LinearLayout optionsRootLayout;
    public EditText editText;
    public ImageView videoCoverView;
    public Button button;

    /**
     * The context is used only to turn names into ids. The lookups themselves search only this
     * row's itemView.
     */
    public QuestionnaireRecyclerAdapterViewHolder(View itemView, int viewType, Context context) {
        super(itemView);
        titleNumber = find(context, "tgs_aics_questionnaire_title_number");
        title = find(context, "tgs_aics_questionnaire_title");
        description = find(context, "tgs_aics_questionnaire_description");
        txtQuoteTip = find(context, "tgs_aics_questionnaire_quote_tip");
        txtErrorMsg = find(context, "tgs_aics_questionnaire_error_msg");
        weightTipMsg = find(context, "tgs_aics_questionnaire_weight_tip");
        etTextView = find(context, "tgs_aics_questionnaire_et_text");
        isRequiredSymbol = find(context, "tgs_aics_questionnaire_required");
        dividerView = find(context, "tgs_aics_questionnaire_divider");
        titleLayout = find(context, "tgs_aics_questionnaire_title_layout");
        videoLayout = find(context, "tgs_aics_questionnaire_video_layout");
        optionsRootLayout = find(context, "tgs_aics_options_root_layout");
        editText = find(context, "tgs_aics_questionnaire_edit_text");
        videoCoverView = find(context, "tgs_aics_questionnaire_video_cover");
        button = find(context, "tgs_aics_questionnaire_button");
    }

    /**
     * T is inferred from the field being assigned, so a view of a different class under that name
     * fails with ClassCastException at the assignment in the constructor, not inside this method.
     */
    @SuppressWarnings("unchecked")
    private <T extends View> T find(Context context, String name) {
        int id = ResourceUtil.getId(context, name);
        // An id of 0 is taken to mean the name has no resource, and findViewById is skipped. If
        // the id exists but this row's layout lacks the view, findViewById gives null as well.
        return id == 0 ? null : (T) itemView.findViewById(id);
    }
}
