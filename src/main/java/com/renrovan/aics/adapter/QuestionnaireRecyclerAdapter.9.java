package com.renrovan.aics.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renrovan.aics.bean.MediaInfo;
import com.renrovan.aics.bean.questionnaire.CheckboxQuestionBean;
import com.renrovan.aics.bean.questionnaire.FillBlankQuestionBean;
import com.renrovan.aics.bean.questionnaire.RadioQuestionBean;
import com.renrovan.aics.thirdtool.datapicker.DatePicker;
import com.renrovan.aics.thirdtool.datapicker.DatimePicker;
import com.renrovan.aics.thirdtool.datapicker.entity.DateEntity;
import com.renrovan.aics.thirdtool.datapicker.entity.DatimeEntity;
import com.renrovan.aics.thirdtool.datapicker.impl.UnitDateFormatter;
import com.renrovan.aics.thirdtool.datapicker.impl.UnitTimeFormatter;
import com.renrovan.aics.thirdtool.datapicker.widget.DateWheelLayout;
import com.renrovan.aics.thirdtool.datapicker.widget.DatimeWheelLayout;
import com.renrovan.aics.ui.activity.ImageAndVideoPreviewActivity;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class QuestionnaireRecyclerAdapter extends RecyclerView.Adapter<QuestionnaireRecyclerAdapterViewHolder> {

    private final Context context;

    /**
     * The picker opens only for an Activity context; for any other context the call does nothing.
     */
    private void showDatimePickerDialog(FillBlankQuestionBean fillBlankQuestionBean, TextView tvScHeader, int position) {
        if (context instanceof Activity) {
            Calendar instance = Calendar.getInstance();
            int minYear, minMonth = 1, minDay = 1, minHour = 0, minMinute = 0, minSecond = 0;
            int maxYear, maxMonth = 12, maxDay = 31, maxHour = 23, maxMinute = 59, maxSecond = 59;
            minYear = 1900;
            // A bound of 0 or less means unset, which falls back to 1900-01-01 00:00:00 for the
            // minimum and 2099-12-31 23:59:59 for the maximum.
            if (fillBlankQuestionBean.minDate > 0) {
                instance.setTimeInMillis(fillBlankQuestionBean.minDate);
                minYear = instance.get(Calendar.YEAR);
                // Calendar.MONTH counts from 0, the picker from 1; for example March gives 2 and
                // is passed as 3.
                minMonth = instance.get(Calendar.MONTH) + 1;
                minDay = instance.get(Calendar.DATE);
                minHour = instance.get(Calendar.HOUR_OF_DAY);
                minMinute = instance.get(Calendar.MINUTE);
                minSecond = instance.get(Calendar.SECOND);
            }
            maxYear = 2099;
            if (fillBlankQuestionBean.maxDate > 0) {
                instance.setTimeInMillis(fillBlankQuestionBean.maxDate);
                maxYear = instance.get(Calendar.YEAR);
                maxMonth = instance.get(Calendar.MONTH) + 1;
                maxDay = instance.get(Calendar.DATE);
                maxHour = instance.get(Calendar.HOUR_OF_DAY);
                maxMinute = instance.get(Calendar.MINUTE);
                maxSecond = instance.get(Calendar.SECOND);
            }
            DatimePicker picker = new DatimePicker((Activity) context);
            DatimeWheelLayout wheelLayout = picker.getWheelLayout();
            picker.setOnDatimePickedListener((year, month, day, hour, minute, second) -> {
                // Zero-padded fields give a fixed-width value, for example 2024, 3, 5, 9, 7, 0
                // gives "2024-03-05 09:07:00".
                fillBlankQuestionBean.currentValue = String.format("%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
                fillBlankQuestionBean.isCanSubmit(context);
                // Rebinding the row shows the new value in the list.
                notifyDataChanged(position);
            });

            picker.getWheelLayout().setResetWhenLinkage(false, false);

            wheelLayout.setDateMode(0);
            wheelLayout.setTimeMode(1);
            wheelLayout.setDateFormatter(new UnitDateFormatter(context));
            wheelLayout.setTimeFormatter(new UnitTimeFormatter(context));
            wheelLayout.setRange(
                    DatimeEntity.target(minYear, minMonth, minDay, minHour, minMinute, minSecond),
                    DatimeEntity.target(maxYear, maxMonth, maxDay, maxHour, maxMinute, maxSecond),
                    DatimeEntity.now());
            wheelLayout.setCurtainEnabled(true);
            wheelLayout.setCurtainColor(0xFF317DFC);
            wheelLayout.setIndicatorEnabled(true);
            wheelLayout.setIndicatorColor(0xFF317DFC);
            // Pixel sizes are computed from density so the 2dp indicator and the 14sp text scale
            // with the device display and font settings.
            wheelLayout.setIndicatorSize(2 * context.getResources().getDisplayMetrics().density);
            wheelLayout.setTextColor(0xFF505C66);
            wheelLayout.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
            wheelLayout.setSelectedTextColor(0xFFFFFFFF);

            picker.show();

        }
    }

    /**
     * The date-only variant keeps just year, month and day from the bounds, so a time of day on
     * minDate or maxDate is ignored.
     */
    private void showDatePickerDialog(FillBlankQuestionBean fillBlankQuestionBean, TextView tvScHeader, int position) {
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        Calendar instance = Calendar.getInstance();
        int minYear, minMonth = 1, minDay = 1;
        int maxYear, maxMonth = 12, maxDay = 31;
        minYear = 1900;
        if (fillBlankQuestionBean.minDate > 0) {
            instance.setTime(new Date(fillBlankQuestionBean.minDate));
            minYear = instance.get(Calendar.YEAR);
            minMonth = instance.get(Calendar.MONTH) + 1;
            minDay = instance.get(Calendar.DATE);
        }
        maxYear = 2099;
        if (fillBlankQuestionBean.maxDate > 0) {
            instance.setTime(new Date(fillBlankQuestionBean.maxDate));
            maxYear = instance.get(Calendar.YEAR);
            maxMonth = instance.get(Calendar.MONTH) + 1;
            maxDay = instance.get(Calendar.DATE);
        }
        DatePicker picker = new DatePicker((Activity) context);
        DateWheelLayout wheelLayout = picker.getWheelLayout();
        // inputType is compared with equals on the field itself, so a null inputType throws here.
        if (fillBlankQuestionBean.inputType.equals("yearMonth")) {
            wheelLayout.setDateMode(1);
        } else {
            wheelLayout.setDateMode(0);
        }
        wheelLayout.setDateFormatter(new UnitDateFormatter(context));
        wheelLayout.setRange(DateEntity.target(minYear, minMonth, minDay),
                DateEntity.target(maxYear, maxMonth, maxDay),
                DateEntity.today());
        wheelLayout.setCurtainEnabled(true);
        wheelLayout.setCurtainColor(0xFF317DFC);
        wheelLayout.setIndicatorEnabled(true);
        wheelLayout.setIndicatorColor(0xFF317DFC);
        wheelLayout.setIndicatorSize(2 * context.getResources().getDisplayMetrics().density);
        wheelLayout.setTextColor(0xFF505C66);
        wheelLayout.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        wheelLayout.setSelectedTextColor(0xFFFFFFFF);

        picker.setOnDatePickedListener((year, month, day) -> {
            // In yearMonth mode the day is dropped, so 2024, 3, 5 gives "2024-03"; otherwise it
            // gives "2024-03-05".
            fillBlankQuestionBean.currentValue = fillBlankQuestionBean.inputType.equals("yearMonth") ? String.format("%04d-%02d", year, month) : String.format("%04d-%02d-%02d", year, month, day);
            fillBlankQuestionBean.isCanSubmit(context);
            notifyDataChanged(position);
        });

        picker.getWheelLayout().setResetWhenLinkage(false);

        picker.show();
    }

    private List<Integer> findShuffleIndexFromList(List<String> optionIds, String[] shuffleList) {
        List<Integer> shuffleIndexList = new ArrayList<>();
        for (int i = 0; i < optionIds.size(); i++) {
            // Returns positions in optionIds, in ascending order, of ids that also appear in
            // shuffleList; ids missing from shuffleList are skipped.
            if (Arrays.asList(shuffleList).contains(optionIds.get(i))) {
                shuffleIndexList.add(i);
            }
        }
        return shuffleIndexList;
    }

    private ArrayList<MediaInfo> buildMediaInfo(String id, String url, boolean isVideo) {
        ArrayList<MediaInfo> mediaInfoList = new ArrayList<>();
        MediaInfo mediaInfo = new MediaInfo();
        mediaInfo.setUniqueId(id);
        mediaInfo.setUrl(url);
        mediaInfo.setVideo(isVideo);
        mediaInfoList.add(mediaInfo);
        return mediaInfoList;
    }

    // check_box型选项
    private boolean checkboxTypeInitView(View inflate, CheckboxQuestionBean.CheckBoxOptions options, CheckboxQuestionBean bean, int position) {
        // Returns false without binding when either the view or the option is missing, and true
        // once all views and listeners are set.
        if (inflate == null || options == null) {
            return false;
        }


        FrameLayout imageLayout = inflate.findViewById(ResourceUtil.getId(context, "tgs_aics_options_checkbox_image_layout"));
        ImageView checkboxImg = null;
        // Only the first image URL is shown; a null, empty or blank-first list hides the image
        // area.
        if (options.optionImages != null && options.optionImages.size() > 0) {
            String url = options.optionImages.get(0);
            if (!TextUtils.isEmpty(url)) {
                imageLayout.setVisibility(View.VISIBLE);
                checkboxImg = inflate.findViewById(ResourceUtil.getId(context, "tgs_aics_options_checkbox_image"));

                Glide.with(context)
                        .load(url)
                        .placeholder(ResourceUtil.getMipmap(context, "tgs_aics_white_image_placeholder"))
                        .into(checkboxImg);

                ImageView bigImg = inflate.findViewById(ResourceUtil.getId(context, "tgs_aics_options_checkbox_image_enlarge"));
                // The preview gets a one-item list whose unique id "2000" is also passed as the
                // current id, so the preview opens on that item.
                bigImg.setOnClickListener(v -> context.startActivity(new Intent(context, ImageAndVideoPreviewActivity.class)
                        .putParcelableArrayListExtra("aics_media_info_list", buildMediaInfo("2000", url, false))
                        .putExtra("aics_current_media_unique_id", "2000")));

            } else {
                imageLayout.setVisibility(View.GONE);
            }
        } else {
            imageLayout.setVisibility(View.GONE);
        }

        // Only String entries of a List are kept; any other currentValue type yields an empty
        // selection.
        Object currentValue = bean.currentValue;
        List<String> checkBoxCurrentValue = new ArrayList<>();
        if (currentValue instanceof List<?>) {
            List<?> formatCurrentValue = (List<?>) currentValue;
            for (Object o : formatCurrentValue) {
                if (o instanceof String) {
                    checkBoxCurrentValue.add((String) o);
                }
            }
        }


        //option
        CheckBox checkBox = inflate.findViewById(ResourceUtil.getId(context, "tgs_aics_options_checkbox"));
        checkBox.setTag(options.id);
        if (checkBoxCurrentValue.contains(options.id)) {
            checkBox.setChecked(true);
        }

        // checkboxImg is set only when the first image URL is non-empty, so tapping the image
        // toggles the box only in that case.
        if (checkboxImg != null) {
            checkboxImg.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
        }
        TextView checkboxTittle = inflate.findViewById(ResourceUtil.getId(context, "tgs_aics_options_title"));
        checkboxTittle.setMovementMethod(LinkMovementMethod.getInstance());
        checkboxTittle.setText(Utils.getClickableHtml(options.label, context, null, checkboxTittle.getTextSize(), 40));
        checkboxTittle.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
        TextView checkboxDescription = inflate.findViewById(ResourceUtil.getId(context, "tgs_aics_options_checkbox_description"));
        checkboxDescription.setVisibility(TextUtils.isEmpty(options.optionDescription) ? View.GONE : View.VISIBLE);
        checkboxDescription.setMovementMethod(LinkMovementMethod.getInstance());
        if (!TextUtils.isEmpty(options.optionDescription)) {
            checkboxDescription.setText(Utils.getClickableHtml(options.optionDescription, context, null, checkboxDescription.getTextSize(), 40));
            checkboxDescription.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
        }
        LinearLayout option_inner_question_layout = inflate.findViewById(ResourceUtil.getId(context, "tgs_aics_inner_question_layout"));
        RadioQuestionBean.Options.OptionForm optionForm = options.optionForm;
        // The inner question shows only while this option is checked, and this check reads the
        // state restored from currentValue during binding.
        if (optionForm != null && checkBox.isChecked()) {
            option_inner_question_layout.setVisibility(View.VISIBLE);
            TextView tvRequired = inflate.findViewById(ResourceUtil.getId(context, "tgs_aics_is_must"));
            tvRequired.setVisibility(optionForm.isRequired ? View.VISIBLE : View.INVISIBLE);
            EditText editText = inflate.findViewById(ResourceUtil.getId(context, "tgs_aics_inner_question_edittext"));
            editText.setText(optionForm.currentValue);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Writes straight into optionForm, so the text survives rebinding; the watcher
                    // is added after setText so the initial value does not fire it.
                    optionForm.currentValue = editText.getText().toString();
                }
            });

            Spinner spinner = inflate.findViewById(ResourceUtil.getId(context, "tgs_aics_inner_question_spinner"));
            // Any type other than select or input leaves both the edit field and the spinner in
            // whatever visibility the layout gives them.
            if (optionForm.type.equals(RadioQuestionBean.OptionFormType.select)) {
                editText.setVisibility(View.GONE);
                spinner.setVisibility(View.VISIBLE);
                // The selection callback is empty, so a spinner choice is not stored in
                // optionForm.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                if (optionForm.option != null && optionForm.option.size() > 0) {
                    String[] mItems = new String[optionForm.option.size()];
                    for (int i = 0; i < optionForm.option.size(); i++) {
                        mItems[i] = optionForm.option.get(i).label;
                    }
                    ArrayAdapter spinnerAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, mItems);
                    spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner.setAdapter(spinnerAdapter);
                } else {
                    spinner.setVisibility(View.GONE);
                }
            } else if (optionForm.type.equals(RadioQuestionBean.OptionFormType.input)) {
                editText.setVisibility(View.VISIBLE);
                spinner.setVisibility(View.GONE);
                editText.setHint(TextUtils.isEmpty(optionForm.placeholder) ? ResourceUtil.getString(context, "tgs_aics_redemption_placeholder") : optionForm.placeholder);
            }
        } else {
            option_inner_question_layout.setVisibility(View.GONE);
        }

        // The listener is attached after setChecked(true) above, so restoring a saved selection
        // while binding never fires it; attaching it earlier would toggle the id back out of the
        // list on every rebind.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            String id = (String) buttonView.getTag();
            if (bean.optionGroups != null && bean.optionGroups.size() > 0) {
                // With groups configured, a tap on a selected id deselects it; otherwise the group
                // rules below run before the id is added.
                if (checkBoxCurrentValue.contains(id)) {
                    checkBoxCurrentValue.remove(id);
                } else {
                    // Only grouped options are dropped: an ungrouped selection survives because
                    // isOptionBelongGroup filters it out. Groups with an empty name are never
                    // matched as the tapped option's group, so such a tap removes nothing.
                    if (bean.optionGroupsSetting.groupMutex) {
                        // Drop grouped selections that belong to other groups
                        CheckboxQuestionBean.CheckboxOptionGroup belong_group = null;
                        for (CheckboxQuestionBean.CheckboxOptionGroup optionGroup : bean.optionGroups) {
                            if (optionGroup.optionIds != null && Arrays.asList(optionGroup.optionIds).contains(id) && !TextUtils.isEmpty(optionGroup.name)) {
                                belong_group = optionGroup;
                                break;
                            }
                        }
                        List<String> willRemove = new ArrayList<>();
                        for (String s : checkBoxCurrentValue) {
                            // belong_group stays null when the tapped id is in no named group, and
                            // then nothing is removed.
                            if (belong_group != null && !Arrays.asList(belong_group.optionIds).contains(s) && bean.isOptionBelongGroup(s)) {
                                willRemove.add(s);
                            }

                        }
                        checkBoxCurrentValue.removeAll(willRemove);
                    }
                    // Runs after the cross-group pass, so with both flags set the result is just
                    // the tapped id plus any ungrouped selections.
                    if (bean.optionGroupsSetting.withinGroupMutex) {
                        // Drop other selections of the same group
                        CheckboxQuestionBean.CheckboxOptionGroup belong_group = null;
                        for (CheckboxQuestionBean.CheckboxOptionGroup optionGroup : bean.optionGroups) {
                            if (optionGroup.optionIds != null && Arrays.asList(optionGroup.optionIds).contains(id) && !TextUtils.isEmpty(optionGroup.name)) {
                                belong_group = optionGroup;
                                break;
                            }
                        }
                        List<String> willRemove = new ArrayList<>();
                        for (String s : checkBoxCurrentValue) {
                            if (belong_group != null && Arrays.asList(belong_group.optionIds).contains(s)) {
                                willRemove.add(s);
                            }

                        }
                        checkBoxCurrentValue.removeAll(willRemove);
                    }
                    // Added last so neither removal pass can drop the id just tapped.
                    checkBoxCurrentValue.add(id);
                }
            } else {
                // Without groups, a mutex option is exclusive: selecting it clears everything
                // else, and tapping it again leaves the list empty.
                if (options.isOptionMutex) {
                    if (checkBoxCurrentValue.contains(id)) {
                        checkBoxCurrentValue.clear();
                    } else {
                        checkBoxCurrentValue.clear();
                        checkBoxCurrentValue.add(id);
                    }
                } else {
                    if (checkBoxCurrentValue.contains(id)) {
                        checkBoxCurrentValue.remove(id);
                    } else {
                        // Picking a normal option drops every selected mutex option first, so a
                        // mutex choice and a normal choice never coexist.
                        List<String> mutexOptionIds = new ArrayList<>();
                        for (CheckboxQuestionBean.CheckBoxOptions option : bean.options) {
                            if (option.isOptionMutex) {
                                mutexOptionIds.add(option.id);
                            }
                        }
                        for (String mutexOptionId : mutexOptionIds) {
                            if (checkBoxCurrentValue.contains(mutexOptionId)) {
                                checkBoxCurrentValue.remove(mutexOptionId);
                            }
                        }
                        checkBoxCurrentValue.add(id);
                    }
                }
            }

            // The list built from bean.currentValue is written back whole; anything in the old
            // value that was not a String was already dropped when it was copied.
            bean.currentValue = checkBoxCurrentValue;
            bean.isCanSubmit(context);
            // Rebinding the row re-runs this method, which redraws the check state and shows or
            // hides the inner question for the new selection.
            notifyDataChanged(position);
        });

        return true;
    }

}
