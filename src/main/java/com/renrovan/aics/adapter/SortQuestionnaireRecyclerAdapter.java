/*
 * Shows the visible options of a sort question as rows that are checked in order. Each row's
 * checkbox displays its place in checkedOptionIds, the ordered list of checked ids. Toggling a box
 * updates that list, stores it as the bean's currentValue, rebuilds bean.options with checked
 * options first, calls isCanSubmit and reports the question position through
 * OnRecyclerViewRefreshListener. Checked rows also show a drag handle that starts a
 * SwipeRecyclerView drag. When the option has a form, they show an input field, whose text is kept
 * in the form's currentValue, or a spinner of its labels.
 */
package com.renrovan.aics.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renrovan.aics.bean.MediaInfo;
import com.renrovan.aics.bean.questionnaire.RadioQuestionBean;
import com.renrovan.aics.bean.questionnaire.SortQuestionBean;
import com.renrovan.aics.ui.activity.ImageAndVideoPreviewActivity;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.Utils;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.ypx.imagepicker.utils.PCornerUtils;

import java.util.ArrayList;
import java.util.List;

public class SortQuestionnaireRecyclerAdapter
        extends RecyclerView.Adapter<SortQuestionnaireRecyclerAdapter.SortQuestionnaireRecyclerAdapterViewHolder> {

    private final Context context;
    private final SortQuestionBean sortQuestionBean;
    /**
     * Options shown by this adapter. The constructor fills it once with options that are neither
     * hidden nor hidden by option relation. The checked listener rebuilds bean.options but leaves
     * this list as it is, so getItemCount and the bound rows follow this list.
     */
    private List<SortQuestionBean.SortOptions> sortOptions;
    private final SwipeRecyclerView swipeRecyclerView;
    private OnRecyclerViewRefreshListener onRecyclerViewRefreshListener;
    /**
     * Position of this question in the enclosing list, passed unchanged to onRefresh. It differs
     * from the option position given to onBindViewHolder, whose parameter shadows it there.
     */
    private final int position;
    /**
     * Ids of checked options in the order they were checked; an option's order number is its index
     * here plus one.
     */
    private List<String> checkedOptionIds = new ArrayList<>();

    public SortQuestionnaireRecyclerAdapter(Context context, SortQuestionBean sortQuestionBean, SwipeRecyclerView swipeRecyclerView, int position) {
        this.context = context;
        this.sortQuestionBean = sortQuestionBean;
        if (sortOptions == null) {
            sortOptions = new ArrayList<>();
        }
        for (SortQuestionBean.SortOptions o :
                sortQuestionBean.options) {
            if (!o.isHidden && !o.isOptionRelationHidden) {
                sortOptions.add(o);
            }
        }
        this.swipeRecyclerView = swipeRecyclerView;
        this.position = position;
        // Only String entries of a list-valued currentValue are copied, so any other value leaves
        // nothing checked.
        if (sortQuestionBean.currentValue instanceof List) {
            for (Object o :
                    (List) sortQuestionBean.currentValue) {
                if (o instanceof String) {
                    checkedOptionIds.add((String) o);
                }
            }
        }
    }

    public void setRecyclerViewRefreshListener(OnRecyclerViewRefreshListener onRecyclerViewRefreshListener) {
        this.onRecyclerViewRefreshListener = onRecyclerViewRefreshListener;
    }

    public void refreshCurrentValue(List<String> currentValue) {
        // The given list replaces the selection by reference, so later toggles add to and remove
        // from that same list.
        this.checkedOptionIds = currentValue;
    }

    @NonNull
    @Override
    public SortQuestionnaireRecyclerAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_sort_item_view"), null);
        SortQuestionnaireRecyclerAdapterViewHolder viewHolder = new SortQuestionnaireRecyclerAdapterViewHolder(v);
        // Each holder gets the SwipeRecyclerView so its drag handle can start a drag on that
        // holder.
        viewHolder.swipeRecyclerView = this.swipeRecyclerView;
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SortQuestionnaireRecyclerAdapterViewHolder holder, int position) {
        SortQuestionBean.SortOptions options = sortOptions.get(position);
        // A null entry is skipped, so the holder keeps whatever it showed before.
        if (options == null) return;
        holder.setData(sortQuestionBean, options);
    }

    @Override
    public int getItemCount() {
        return this.sortOptions.size();
    }

    class SortQuestionnaireRecyclerAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {

        private FrameLayout imageLayout;
        private ImageView imageView;
        private ImageView enlargeImg;
        private CheckBox checkBox;
        private TextView titleTv;
        private TextView descTv;
        private LinearLayout extraLayout;
        private TextView isMustTv;
        private EditText editText;
        private Spinner spinner;
        private ImageView dragImg;
        private SwipeRecyclerView swipeRecyclerView;
        private TextWatcher textWatcher;

        public SortQuestionnaireRecyclerAdapterViewHolder(@NonNull View itemView) {
            super(itemView);
            imageLayout = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_options_sort_image_layout"));
            imageView = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_options_sort_image"));
            enlargeImg = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_options_sort_image_enlarge"));
            checkBox = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_options_checkbox"));
            titleTv = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_options_title"));
            dragImg = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_options_drag_view"));
            descTv = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_options_sort_description"));
            extraLayout = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_inner_question_layout"));
            isMustTv = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_is_must"));
            editText = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_inner_question_edittext"));
            spinner = itemView.findViewById(ResourceUtil.getId(context, "tgs_aics_inner_question_spinner"));
        }

        /**
         * Checked boxes get a filled blue rounded background with the order number as text;
         * unchecked ones get a gray stroke and no text.
         */
        public void refreshCheckboxNumber(int num) {
            if (checkBox.isChecked()) {
                checkBox.setBackground(PCornerUtils.cornerDrawableAndStroke(Color.parseColor("#038cf4"), Utils.dp(context, 1.5f), Utils.dp(context, 1.3f), Color.parseColor("#038cf4")));
                checkBox.setText(String.valueOf(num));
            } else {
                checkBox.setBackground(PCornerUtils.cornerDrawableAndStroke(android.R.color.transparent, Utils.dp(context, 1.5f), Utils.dp(context, 1.3f), Color.parseColor("#cdcdcd")));
                checkBox.setText("");
            }
        }

        public void setData(SortQuestionBean bean, SortQuestionBean.SortOptions options) {
            // Only the first option image is shown; a null or empty image list or an empty first
            // path hides the image area.
            if (options.optionImages != null && options.optionImages.size() > 0) {
                String imagePath = options.optionImages.get(0);
                if (!TextUtils.isEmpty(imagePath)) {
                    imageLayout.setVisibility(View.VISIBLE);
                    Glide.with(context).load(imagePath).placeholder(ResourceUtil.getMipmap(context, "tgs_aics_white_image_placeholder")).into(imageView);
                    // Tapping the enlarge icon opens the preview activity with a one-element media
                    // list built from this image path.
                    enlargeImg.setOnClickListener(v -> context.startActivity(new Intent(context, ImageAndVideoPreviewActivity.class).putParcelableArrayListExtra("aics_media_info_list", buildMediaInfo("6000", imagePath, false)).putExtra("aics_current_media_unique_id", "2000")));
                } else {
                    imageLayout.setVisibility(View.GONE);
                }
            } else {
                imageLayout.setVisibility(View.GONE);
            }
            checkBox.setTag(options.id);

            // The old listener is detached first, so restoring the checked state of a recycled
            // holder does not toggle the selection.
            checkBox.setOnCheckedChangeListener(null);
            // The checked state comes from membership in checkedOptionIds, not from the option
            // object.
            checkBox.setChecked(checkedOptionIds.contains(options.id));

            // 选中顺序（从1开始），未选中为-1
            int num = -1;
            // For checkedOptionIds [b, a], option a gets 2 and b gets 1; an unchecked option keeps
            // -1, which refreshCheckboxNumber does not display.
            for (int i = 0; i < checkedOptionIds.size(); i++) {
                if (checkedOptionIds.get(i).equals(options.id)) {
                    num = i + 1;
                    break;
                }
            }

            refreshCheckboxNumber(num);
            if (imageView != null) {
                // Tapping the image, title or description flips the checkbox, which fires the
                // checked listener set at the end of this method.
                imageView.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
            }

            titleTv.setMovementMethod(LinkMovementMethod.getInstance());
            titleTv.setText(Utils.getClickableHtml(options.label, context, null, titleTv.getTextSize(), QuestionnaireRecyclerAdapter.HTML_IMAGE_SCREEN_PADDING));
            titleTv.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
            // The drag handle is visible and takes touches only for checked options; INVISIBLE
            // keeps its space, so the row layout does not shift between states.
            dragImg.setVisibility(checkBox.isChecked() ? View.VISIBLE : View.INVISIBLE);
            dragImg.setOnTouchListener(checkBox.isChecked() ? this : null);

            descTv.setVisibility(TextUtils.isEmpty(options.optionDescription) ? View.GONE : View.VISIBLE);
            descTv.setMovementMethod(LinkMovementMethod.getInstance());
            if (!TextUtils.isEmpty(options.optionDescription)) {
                descTv.setText(Utils.getClickableHtml(options.optionDescription, context, null, descTv.getTextSize(), QuestionnaireRecyclerAdapter.HTML_IMAGE_SCREEN_PADDING));
                descTv.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
            }

            RadioQuestionBean.Options.OptionForm optionForm = options.optionForm;
            // The extra form is shown only for checked options that carry one; unchecked options
            // hide it whether or not they have a form.
            if (optionForm != null && checkBox.isChecked()) {
                extraLayout.setVisibility(View.VISIBLE);
                isMustTv.setVisibility(optionForm.isRequired ? View.VISIBLE : View.INVISIBLE);
                if (textWatcher != null) editText.removeTextChangedListener(textWatcher);
                // The restored text is set while no watcher is attached, so it is not written back
                // into optionForm.
                editText.setText(optionForm.currentValue);
                // The watcher of the previous bind is removed first, so only this bind's watcher
                // writes to its optionForm.
                textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        optionForm.currentValue = editText.getText().toString();
                    }
                };
                editText.addTextChangedListener(textWatcher);
                // A select form shows a spinner filled with the option labels in their given
                // order; with no options the spinner is hidden as well, so neither field appears.
                if (optionForm.type.equals(RadioQuestionBean.OptionFormType.select)) {
                    editText.setVisibility(View.GONE);
                    spinner.setVisibility(View.VISIBLE);
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    if (optionForm.option != null && optionForm.option.size() > 0) {
                        String[] strings = new String[optionForm.option.size()];
                        for (int i = 0; i < optionForm.option.size(); i++)
                            strings[i] = optionForm.option.get(i).label;
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, strings);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner.setAdapter(adapter);
                    } else spinner.setVisibility(View.GONE);

                } else if (optionForm.type.equals(RadioQuestionBean.OptionFormType.input)) {
                    editText.setVisibility(View.VISIBLE);
                    spinner.setVisibility(View.GONE);
                    // An input form uses its placeholder as hint, or a string resource when the
                    // placeholder is empty.
                    editText.setHint(TextUtils.isEmpty(optionForm.placeholder) ? ResourceUtil.getString(context, "tgs_aics_redemption_placeholder") : optionForm.placeholder);
                }

            } else {
                extraLayout.setVisibility(View.GONE);
            }
            // Attached last, after all state above is restored. The tag holds the option id:
            // checking appends it and unchecking removes it. With [a] checked, checking c gives
            // [a, c] and c shows 2; unchecking a then leaves [c] and c shows 1 once rebound.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                String s = (String) buttonView.getTag();
                if (checkedOptionIds.contains(s)) {
                    checkedOptionIds.remove(s);
                } else {
                    checkedOptionIds.add(s);
                }
                // From here on bean.currentValue is the same list object as checkedOptionIds, so
                // later toggles change the bean as well.
                bean.currentValue = checkedOptionIds;
                // The order comes from the bean's currentValue, which was set to checkedOptionIds
                // on the line before. It is built from originalOptions, so hidden options are
                // included too.
                bean.options = createNewOptions();
                // isCanSubmit runs after currentValue and options are updated, and onRefresh then
                // receives this question's position, not the option's.
                bean.isCanSubmit(context);
                if (onRecyclerViewRefreshListener != null) {
                    onRecyclerViewRefreshListener.onRefresh(position);
                }
            });
        }

        // 已选中的选项按选中顺序排在前面，其余按原始顺序排在后面
        private List<SortQuestionBean.SortOptions> createNewOptions() {
            // With currentValue [c, a] and originalOptions [a, b, c] the result is [c, a, b]. A
            // null currentValue gives an empty list. A list without String entries gives
            // originalOptions in their order. Ids with no matching option are skipped, and an id
            // shared by two options adds both.
            List<SortQuestionBean.SortOptions> list = new ArrayList<>();
            if (sortQuestionBean != null && sortQuestionBean.currentValue != null) {
                List<String> stringList = new ArrayList<>();
                if (sortQuestionBean.currentValue instanceof List) {
                    for (Object o :
                            (List) sortQuestionBean.currentValue) {
                        if (o instanceof String) {
                            stringList.add((String) o);
                        }
                    }
                }
                if (stringList.size() > 0) {
                    for (String id :
                            stringList) {
                        for (SortQuestionBean.SortOptions options :
                                sortQuestionBean.originalOptions) {
                            if (id.equals(options.id))
                                list.add(options);
                        }
                    }
                    List<SortQuestionBean.SortOptions> tmpList = new ArrayList<>();
                    for (SortQuestionBean.SortOptions options :
                            sortQuestionBean.originalOptions) {
                        if (!stringList.contains(options.id)) tmpList.add(options);
                    }
                    list.addAll(tmpList);
                } else list.addAll(sortQuestionBean.originalOptions);
            }

            return list;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The drag starts as soon as the handle is touched. Returning false lets the event
            // continue to other handlers.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                swipeRecyclerView.startDrag(this);

            return false;
        }

        /**
         * Wraps one URL in a single-element list, the form the preview activity takes as its media
         * list extra.
         */
        private ArrayList<MediaInfo> buildMediaInfo(String uniqueId, String url, boolean isVideo) {
            ArrayList<MediaInfo> list = new ArrayList<>();
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.setUniqueId(uniqueId);
            mediaInfo.setUrl(url);
            mediaInfo.setVideo(isVideo);
            list.add(mediaInfo);
            return list;
        }

    }

    /**
     * Notified after each checkbox toggle with the question position given to the adapter's
     * constructor.
     */
    interface OnRecyclerViewRefreshListener {
        void onRefresh(int position);
    }
}
