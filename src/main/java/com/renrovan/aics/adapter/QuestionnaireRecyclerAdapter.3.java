package com.renrovan.aics.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renrovan.aics.bean.questionnaire.MatrixRadioQuestionBean;
import com.renrovan.aics.bean.questionnaire.MatrixScaleQuestionBean;
import com.renrovan.aics.bean.questionnaire.QuestionnaireCommonBean;
import com.renrovan.aics.bean.questionnaire.RadioQuestionBean;
import com.renrovan.aics.bean.questionnaire.SortQuestionBean;
import com.renrovan.aics.bean.questionnaire.TitleQuestionBean;
import com.renrovan.aics.bean.questionnaire.WeightQuestionBean;
import com.renrovan.aics.ui.activity.ImageAndVideoPreviewActivity;
import com.renrovan.aics.ui.activity.VideoPlayerActivity;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.ThreadPoolUtils;
import com.renrovan.aics.utils.Utils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 问卷适配器
 */
public class QuestionnaireRecyclerAdapter extends RecyclerView.Adapter<QuestionnaireRecyclerAdapterViewHolder> {

    private final Context context;

    // key 为 pageNumber, value 为对应该 pageNumber 的 List<QuestionnaireCommonBean>
    private Map<Integer, List<QuestionnaireCommonBean>> questionMap;

    private boolean displayQuestionNumber;
    private int totalPageNumber = 0;

    /**
     * 当前显示第几页
     */
    private int currentIndex = 0;


    /**
     * 当点击链接时回调
     */
    public interface IHtmlHrefClickListener {

        void onClick(String mediaUrl);

        void onViewImage(String imageUrl);
    }

    /**
     * Binds the parts shared by answerable questions: the required marker, the title, the
     * description and the video. Title, paginator and end rows are skipped because they have their
     * own layouts or none.
     */
    private void commonDealWith(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean bean, final int position) {
        if (holder == null || bean == null) return;
        if (bean.questionType.equals(QuestionnaireCommonBean.QuestionType.title) ||
                bean.questionType.equals(QuestionnaireCommonBean.QuestionType.paginator) ||
                bean.questionType.equals(QuestionnaireCommonBean.QuestionType.end)) {
            return;
        }
        // 显示问题 是否必填
        if (holder.isRequiredSymbol != null) {
            // INVISIBLE rather than GONE keeps the marker's space, so titles stay aligned whether
            // or not a question is required.
            holder.isRequiredSymbol.setVisibility(bean.isRequired ? View.VISIBLE : View.INVISIBLE);
        }

        // 标题
        if (holder.title != null) {
            holder.title.setMovementMethod(LinkMovementMethod.getInstance());
            final QuestionnaireCommonBean questionBean = bean;
            // The HTML is turned into clickable text on a worker thread, and only setText goes
            // back to the UI thread. This needs context to be an Activity. A recycled holder may
            // get text from an older task if it finishes late.
            ThreadPoolUtils.getInstance().execute(() -> {
                // Description-type questions show originalTitle. All others show displayedTitle.
                // The last argument is 60 when question numbers are shown and 40 otherwise.
                CharSequence charSequence = Utils.getClickableHtml(bean.questionType.equals(QuestionnaireCommonBean.QuestionType.description) ? bean.originalTitle : bean.displayedTitle,
                        context,
                        new IHtmlHrefClickListener() {
                            @Override
                            public void onClick(String mediaUrl) {
                                // A link in the title clears the answer for that question, and how
                                // depends on its type: matrix scale clears each row to an empty
                                // string, sort resets to an empty list and restores
                                // originalOptions, matrix radio nulls both row values, and
                                // anything else nulls currentValue. The row is then redrawn.
                                if (questionBean instanceof MatrixScaleQuestionBean) {
                                    for (MatrixScaleQuestionBean.Rows row : ((MatrixScaleQuestionBean) questionBean).rows) {
                                        row.currentValue = "";
                                    }
                                } else if (questionBean instanceof SortQuestionBean) {
                                    questionBean.currentValue = new ArrayList<>();
                                    ((SortQuestionBean) questionBean).options = ((SortQuestionBean) bean).originalOptions;
                                } else if (questionBean instanceof MatrixRadioQuestionBean) {
                                    for (MatrixRadioQuestionBean.Row row : ((MatrixRadioQuestionBean) questionBean).rows) {
                                        row.currentValue = null;
                                        row.currentFormValue = null;
                                    }
                                } else {
                                    questionBean.currentValue = null;
                                }
                                notifyDataChanged(position);
                            }

                            @Override
                            public void onViewImage(String imageUrl) {
                                // Fixed ids 3000, 4000 and 5000 tell apart images opened from a
                                // title, a question description and a title-row description. The
                                // same id is given as the current media so the preview opens on
                                // that image.
                                context.startActivity(new Intent(context, ImageAndVideoPreviewActivity.class)
                                        .putParcelableArrayListExtra("aics_media_info_list", buildMediaInfo("3000", imageUrl, false))
                                        .putExtra("aics_current_media_unique_id", "3000"));
                            }
                        }, 0f, displayQuestionNumber ? 60 : 40);
                ((Activity) context).runOnUiThread(() -> holder.title.setText(charSequence));

            });

        }

        // 描述
        if (holder.description != null) {
            holder.description.setMovementMethod(LinkMovementMethod.getInstance());
            // The description view is hidden when the text is empty, and no background parse is
            // started then.
            holder.description.setVisibility(TextUtils.isEmpty(bean.description) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(bean.description)) {
                ThreadPoolUtils.getInstance().execute(()->{
                    CharSequence descriptionCharSequence = Utils.getClickableHtml(bean.questionType.equals(QuestionnaireCommonBean.QuestionType.description) ? bean.originalDescription : bean.description,
                            context,
                            new IHtmlHrefClickListener() {
                                @Override
                                public void onClick(String mediaUrl) {

                                }

                                @Override
                                public void onViewImage(String imageUrl) {
                                    context.startActivity(new Intent(context, ImageAndVideoPreviewActivity.class)
                                            .putParcelableArrayListExtra("aics_media_info_list", buildMediaInfo("4000", imageUrl, false))
                                            .putExtra("aics_current_media_unique_id", "4000"));
                                }
                            }, 0, 40);
                    ((Activity) context).runOnUiThread(()->holder.description.setText(descriptionCharSequence));
                });
            }
        }

        // 视频
        if (bean.titleConfig != null && bean.titleConfig.video != null && !bean.titleConfig.video.isEmpty()) {
            // Only the first video in titleConfig is used for the poster and the player.
            holder.videoLayout.setVisibility(View.VISIBLE);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            // getRealMetrics includes system bars, so the width is the physical display width, not
            // the window width.
            windowManager.getDefaultDisplay().getRealMetrics(outMetrics);
            // 计算 16:9 的高度
            int videoDynamicHeight = (int) (outMetrics.widthPixels / 16.0 * 9.0);
            ViewGroup.LayoutParams videoCoverViewLayoutParams = holder.videoCoverView.getLayoutParams();
            videoCoverViewLayoutParams.height = videoDynamicHeight;
            holder.videoCoverView.setLayoutParams(videoCoverViewLayoutParams);
            Glide.with(context).load(bean.titleConfig.video.get(0).poster)
                    .placeholder(ResourceUtil.getMipmap(context, "tgs_aics_gray_image_placeholder"))
                    .into(holder.videoCoverView);

            holder.videoCoverView.setOnClickListener(v ->
                    context.startActivity(
                            new Intent(context, VideoPlayerActivity.class)
                                    .putExtra("video_url", bean.titleConfig.video.get(0).url)));
        } else {
            // The video block is hidden explicitly so a recycled holder does not keep a previous
            // question's video.
            holder.videoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 根据题型获取对应的字符串
     *
     * @param questionType 题的类型
     * @return 对应的字符串
     */
    private String getStringByQuestionType(String questionType) {
        // Returns the localized type label wrapped in 【】. Unknown types, including title,
        // paginator and end, give an empty string.
        if (questionType.equals(QuestionnaireCommonBean.QuestionType.radio)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_radio") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.checkbox)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_checkbox") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.fillBlank)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_fill_blank") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.matrixScale)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_matrix_scale") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.regularScale)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_regular_scale") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.npsScale)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_nps_scale") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.sort)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_sort") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.weight)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_weight") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.matrixRadio)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_matrix_radio") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.matrixCheckbox)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_matrix_checkbox") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.scoreRadio)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_score_radio") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.scoreCheckbox)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_score_checkbox") + "】";
        } else if (questionType.equals(QuestionnaireCommonBean.QuestionType.fileUpload)) {
            return "【" + ResourceUtil.getString(context, "tgs_aics_questionnaire_type_file_upload") + "】";
        }
        return "";
    }

    /**
     * 通用的设置 [标题 描述 分割线 标题布局 选项布局 输入框 权重提示] 可见性
     *
     * @param holder     view holder
     * @param visibility View.VISIBLE or View.GONE
     */
    private void setCommonViewVisibility(QuestionnaireRecyclerAdapterViewHolder holder, int visibility) {
        // Each view is null-checked because holders for different question types inflate different
        // layouts.
        if (holder.title != null) {
            holder.title.setVisibility(visibility);
        }

        if (holder.description != null) {
            holder.description.setVisibility(visibility);
        }

        if (holder.dividerView != null) {
            holder.dividerView.setVisibility(visibility);
        }

        if (holder.titleLayout != null) {
            holder.titleLayout.setVisibility(visibility);
        }

        if (holder.optionsRootLayout != null) {
            holder.optionsRootLayout.setVisibility(visibility);
        }

        if (holder.editText != null) {
            holder.editText.setVisibility(visibility);
        }

        if (holder.etTextView != null) {
            holder.etTextView.setVisibility(visibility);
        }

        if (holder.weightTipMsg != null) {
            holder.weightTipMsg.setVisibility(visibility);
        }
    }


    private void titleOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean bean) {
        // This cast assumes the caller only passes title beans here.
        TitleQuestionBean questionBean = (TitleQuestionBean) bean;

        // title
        holder.title.setText(questionBean.title);

        // description
        holder.description.setMovementMethod(LinkMovementMethod.getInstance());
        // The background parse still runs when the description is empty. Only the view visibility
        // depends on it.
        holder.description.setVisibility(TextUtils.isEmpty(questionBean.description) ? View.GONE : View.VISIBLE);
        ThreadPoolUtils.getInstance().execute(() -> {
            CharSequence stringBuilder = Utils.getClickableHtml(questionBean.description,
                    context,
                    new IHtmlHrefClickListener() {
                        @Override
                        public void onClick(String mediaUrl) {

                        }

                        @Override
                        public void onViewImage(String imageUrl) {
                            context.startActivity(new Intent(context, ImageAndVideoPreviewActivity.class)
                                    .putParcelableArrayListExtra("aics_media_info_list", buildMediaInfo("5000", imageUrl, false))
                                    .putExtra("aics_current_media_unique_id", "5000"));
                        }
                    }, 0, 20);
            ((Activity) context).runOnUiThread(() -> holder.description.setText(stringBuilder));
        });
    }


    private List<QuestionnaireCommonBean> getAllQuestionsFromCurrentPage() {
        List<QuestionnaireCommonBean> all = new ArrayList<>();
        // The loop is inclusive: pages 0..currentIndex are all returned, not just the current
        // page, so relations can look back at earlier answers.
        for (int i = 0; i <= currentIndex; i++) {
            List<QuestionnaireCommonBean> t = questionMap.get(i);
            if (t != null) {
                all.addAll(t);
            }
        }
        return all;
    }

    private List<QuestionnaireCommonBean> getAllQuestions() {
        List<QuestionnaireCommonBean> all = new ArrayList<>();
        // The loop is inclusive of totalPageNumber, and missing page keys are skipped rather than
        // failing.
        for (int i = 0; i <= totalPageNumber; i++) {
            List<QuestionnaireCommonBean> t = questionMap.get(i);
            if (t != null) {
                all.addAll(t);
            }
        }
        return all;
    }

    /**
     * 判断 option 是否是应该显示的
     *
     * @param options option
     * @return true 需要隐藏， false 不需要隐藏
     */
    private boolean isOptionRelationHidden(RadioQuestionBean.Options options) {
        boolean itemIsHidden = false;
        if (options.optionRelations != null && options.optionRelations.size() > 0) {
            // A single relation decides the result on its own, whatever optionRelationsType says.
            if (options.optionRelations.size() == 1) {// 单 relation 可以直接拿出来进行判断，并返回结果
                RadioQuestionBean.Options.OptionRelation optionRelation = options.optionRelations.get(0);
                itemIsHidden = isOptionSingleRelationHidden(optionRelation);
            } else {// 多个 relation, 依次合并每个 relation 的判断结果
                // With several relations the result is folded relation by relation. For "or" it
                // starts hidden and stays hidden only while every relation says hidden, so one
                // visible relation shows the option; for "and" it starts visible and any hidden
                // relation hides it. Any other type value leaves the option visible.
                itemIsHidden = options.optionRelationsType.equals(QuestionnaireCommonBean.QuestionRelationsType.or);// or 时初始为隐藏
                for (RadioQuestionBean.Options.OptionRelation optionRelation : options.optionRelations) {
                    if (options.optionRelationsType.equals(QuestionnaireCommonBean.QuestionRelationsType.or)) {
                        itemIsHidden = itemIsHidden && isOptionSingleRelationHidden(optionRelation);// 只要有一个不隐藏就不隐藏
                    } else if (options.optionRelationsType.equals(QuestionnaireCommonBean.QuestionRelationsType.and)) {
                        itemIsHidden = itemIsHidden || isOptionSingleRelationHidden(optionRelation);// 只要有一个隐藏就隐藏
                    }
                }
            }
        }
        return itemIsHidden;
    }

    private boolean isOptionSingleRelationHidden(RadioQuestionBean.Options.OptionRelation optionRelation) {
        boolean hidden = false;
        // A relation with neither a topic id nor a row id never hides the option. When both are
        // set, the topic id is used and the row id is ignored.
        if (!TextUtils.isEmpty(optionRelation.relationTopicId) || !TextUtils.isEmpty(optionRelation.relationRowId)) {// 有 relationTopicId 或者 relationRowId
            if (!TextUtils.isEmpty(optionRelation.relationTopicId)) {// 有关联问题
                QuestionnaireCommonBean questionnaireCommonBean = null;
                // Only questions on pages 0 through currentIndex are searched, so a relation that
                // points to a later page finds nothing and leaves the option visible.
                for (QuestionnaireCommonBean temp : getAllQuestionsFromCurrentPage()) {
                    if (!isNotNeedDealWithQuestionType(temp.questionType) &&
                            temp.id.equals(optionRelation.relationTopicId)) {
                        questionnaireCommonBean = temp;
                        break;
                    }
                }
                // If the related question is not found, hidden stays false.
                if (questionnaireCommonBean != null) {
                    boolean currentValueContainsRelationValues;
                    if (optionRelation.relationType.equals(QuestionnaireCommonBean.RelationType.all)) {// 包含所有
                        // "all" hides the option unless the answer list holds every relation
                        // value. A currentValue that is not a List is never checked, so it counts
                        // as containing all of them and the option is shown.
                        currentValueContainsRelationValues = true;
                        for (String value : optionRelation.relationValues) {
                            if (questionnaireCommonBean.currentValue instanceof List<?>) {
                                currentValueContainsRelationValues = currentValueContainsRelationValues &&
                                        ((List<String>) questionnaireCommonBean.currentValue).contains(value);
                            }
                        }
                        hidden = !currentValueContainsRelationValues;
                    } else if (optionRelation.relationType.equals(QuestionnaireCommonBean.RelationType.none)) {// 不包含
                        currentValueContainsRelationValues = true;
                        for (String value : optionRelation.relationValues) {
                            if (questionnaireCommonBean.currentValue instanceof List<?>) {
                                currentValueContainsRelationValues = currentValueContainsRelationValues &&
                                        Arrays.asList(((List<String>) questionnaireCommonBean.currentValue)).contains(value);
                            }
                        }
                        // 未作答时隐藏
                        hidden = questionnaireCommonBean.currentValue == null
                                || ((List<String>) questionnaireCommonBean.currentValue).size() == 0
                                || currentValueContainsRelationValues;
                    } else if (optionRelation.relationType.equals(QuestionnaireCommonBean.RelationType.some)) {// 包含部分
                        // "some" shows the option as soon as one relation value matches. A List
                        // answer matches by contains, and a String answer (single choice) matches
                        // by equality. With an empty relationValues the option is hidden.
                        currentValueContainsRelationValues = false;
                        for (String value : optionRelation.relationValues) {
                            if (questionnaireCommonBean.currentValue instanceof List<?>) {
                                currentValueContainsRelationValues = currentValueContainsRelationValues ||
                                        ((List<String>) questionnaireCommonBean.currentValue).contains(value);
                            } else if (questionnaireCommonBean.currentValue instanceof String) {
                                currentValueContainsRelationValues = currentValueContainsRelationValues ||
                                        value.equals(questionnaireCommonBean.currentValue);
                            }
                        }
                        hidden = !currentValueContainsRelationValues;
                    } else if (optionRelation.relationType.equals(QuestionnaireCommonBean.RelationType.incomplete)) {
                        // "incomplete" only looks at List answers and hides the option when the
                        // question is unanswered or the list holds any relation value.
                        currentValueContainsRelationValues = false;
                        for (String value : optionRelation.relationValues) {
                            if (questionnaireCommonBean.currentValue instanceof List<?>) {
                                currentValueContainsRelationValues = currentValueContainsRelationValues ||
                                        ((List<String>) questionnaireCommonBean.currentValue).contains(value);
                            }
                        }
                        // 未作答时隐藏
                        hidden = questionnaireCommonBean.currentValue == null
                                || ((List<String>) questionnaireCommonBean.currentValue).size() == 0
                                || currentValueContainsRelationValues;
                    }
                }
            } else if (!TextUtils.isEmpty(optionRelation.relationRowId)) {// 关联子级问卷项
                // 没有关联问题
                MatrixScaleQuestionBean matrixScaleQuestionBean = null;
                // Row ids are searched only inside matrixScale questions up to the current page.
                // The first matrix that holds the row wins.
                for (QuestionnaireCommonBean temp : getAllQuestionsFromCurrentPage()) {
                    if (!isNotNeedDealWithQuestionType(temp.questionType) &&
                            temp.questionType.equals(QuestionnaireCommonBean.QuestionType.matrixScale) &&
                            temp instanceof MatrixScaleQuestionBean) {
                        boolean isFind = false;
                        for (MatrixScaleQuestionBean.Rows row : ((MatrixScaleQuestionBean) temp).rows) {
                            if (row.id.equals(optionRelation.relationRowId)) {
                                isFind = true;
                                break;
                            }
                        }
                        if (isFind) {
                            matrixScaleQuestionBean = (MatrixScaleQuestionBean) temp;
                            break;
                        }
                    }
                }
                // A missing row owner shows the option, matching the topic-id branch.
                if (matrixScaleQuestionBean == null) return false;
                MatrixScaleQuestionBean.Rows targetRow = null;
                // 找到了这个 MatrixScaleQuestionBean
                for (MatrixScaleQuestionBean.Rows row : matrixScaleQuestionBean.rows) {
                    if (row.id.equals(optionRelation.relationRowId)) {
                        targetRow = row;
                        break;
                    }
                }
                if (targetRow != null) {// relationValues 是否包含 targetRow 的 值
                    // The option is shown only when the row's current value is one of the relation
                    // values, so an unanswered row (empty or null) hides it unless that value is
                    // listed.
                    hidden = !Arrays.asList(optionRelation.relationValues).contains(targetRow.currentValue);
                }
            }
        }
        return hidden;
    }

    private void addRadioOptionLayout(QuestionnaireRecyclerAdapterViewHolder holder, RadioQuestionBean questionBean, int position, List<RadioQuestionBean.Options> newOptions) {
        for (int i = 0; i < newOptions.size(); i++) {
            RadioQuestionBean.Options options = newOptions.get(i);
            // isHidden on the option always wins. Otherwise the relation rules decide. Hidden
            // options are skipped before inflating, so they take no space.
            if (options.isHidden || isOptionRelationHidden(options)) {
                continue;
            }
            View optionsLayoutView = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_radio_button_layout"), null);
            // The option view is added only when radioTypeInitView accepts it.
            if (radioTypeInitView(optionsLayoutView, options, questionBean, position)) {
                holder.optionsRootLayout.addView(optionsLayoutView);
            }
        }
    }

    private void addWeightOptionLayout(QuestionnaireRecyclerAdapterViewHolder holder, WeightQuestionBean questionBean, int position, List<WeightQuestionBean.Row> newRows) {
        for (int i = 0; i < newRows.size(); i++) {
            WeightQuestionBean.Row row = newRows.get(i);
            View weightOptionsLayout = View.inflate(context, ResourceUtil.getLayout(context, "tgs_aics_questionnaire_item_weight_row"), null);
            // Every row is inflated, but it is added only when weightTypeInitView returns true.
            // The weight tip view is passed so that each row can update it.
            if (weightTypeInitView(holder.weightTipMsg, weightOptionsLayout, row, questionBean, position)) {
                holder.optionsRootLayout.addView(weightOptionsLayout);
            }
        }
    }

}
