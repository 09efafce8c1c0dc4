package com.renrovan.aics.adapter;
import androidx.recyclerview.widget.RecyclerView;
import com.renrovan.aics.bean.questionnaire.CheckboxQuestionBean;
import com.renrovan.aics.bean.questionnaire.MatrixScaleQuestionBean;
import com.renrovan.aics.bean.questionnaire.QuestionnaireCommonBean;
import com.renrovan.aics.bean.questionnaire.RadioQuestionBean;
import com.renrovan.aics.bean.questionnaire.SortQuestionBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Adapter for questionnaire questions. Before display, it filters hidden options and applies
 * option, row and group randomisation to the question beans in place.
 */
public class QuestionnaireRecyclerAdapter extends RecyclerView.Adapter<QuestionnaireRecyclerAdapterViewHolder> {

    /**
     * Receives the adapter position of the question whose file upload has finished.
     */
    interface IFileUploadCompleteListener {
        void onFileUploadComplete(int position);
    }

    /**
     * Callbacks for links and images in rendered question HTML: a url to open, or an image path to
     * preview.
     */
    public interface IHtmlHrefClickListener{
        void onClick(String url);
        void onViewImage(String path);
    }

    /**
     * Paging callbacks. The submit result travels as a single string, and smooth scrolling is
     * given an adapter position.
     */
    public interface IQuestionnaireRecyclerButtonClickListener {
        void onSubmitClick(String result);

        void onNextPageClick();

        void onSmoothToPosition(int position);
    }

    private List<QuestionnaireCommonBean> questions;
    private IQuestionnaireRecyclerButtonClickListener listener;

    // 用所有页或当前页的题目刷新每道题的数据
    private void modelHiddenOrRelationHidden(boolean fromAllPages) {
        List<QuestionnaireCommonBean> allQuestions;
        if (fromAllPages) {
            allQuestions = getAllQuestions();
        } else {
            allQuestions = getAllQuestionsFromCurrentPage();
        }
        for (QuestionnaireCommonBean q : allQuestions) {
            q.refreshData(allQuestions);
        }
    }

    /**
     * With type all, every option is shuffled. With type partial, only the positions of options
     * whose ids are in randomIds are permuted, and every other option keeps its slot. For example,
     * with ids A B C D and randomIds B D, positions 1 and 3 may swap while A and C stay put.
     * Without a usable randomIds, order is left unchanged.
     */
    private void radioOptionsRandomLogic(RadioQuestionBean item) {
        if (item.optionsRandom != null && item.optionsRandom.type.equals(RadioQuestionBean.OptionsRandomType.all)) {
            // 全部随机
            Collections.shuffle(item.options);
        } else if (item.optionsRandom != null && item.optionsRandom.type.equals(RadioQuestionBean.OptionsRandomType.partial)
                && item.optionsRandom.randomIds != null && item.optionsRandom.randomIds.length > 0) {
            // 部分随机
            // 取出所有选项的id
            List<String> copyOption = new ArrayList<>();
            for (RadioQuestionBean.Options op : item.options) {
                if (op == null) continue;
                copyOption.add(op.id);
            }

            //记住需要洗牌的数据下标
            List<Integer> indexList = findShuffleIndexFromList(copyOption, item.optionsRandom.randomIds);
            //新建一个洗牌后的list
            List<RadioQuestionBean.Options> newOptions = new ArrayList<>();
            // Collects the options at those positions so they can be shuffled among themselves.
            for (int index : indexList) {
                newOptions.add(item.options.get(index));
            }
            //洗牌
            Collections.shuffle(newOptions);
            //更新到原始list
            for (int i = 0; i < indexList.size(); i++) {
                // Writes the shuffled options back into the same positions, so the list size and
                // the unlisted options are untouched.
                item.options.set(indexList.get(i), newOptions.get(i));
            }
        }
    }

    /**
     * Same rules as radioOptionsRandomLogic, applied to checkbox options.
     */
    private void checkboxOptionsRandomLogic(CheckboxQuestionBean item) {
        if (item.optionsRandom != null && item.optionsRandom.type.equals(RadioQuestionBean.OptionsRandomType.all)) {
            // 全部随机
            Collections.shuffle(item.options);
        } else if (item.optionsRandom != null && item.optionsRandom.type.equals(RadioQuestionBean.OptionsRandomType.partial)
                && item.optionsRandom.randomIds != null && item.optionsRandom.randomIds.length > 0) {
            // 部分随机
            // 取出所有选项的id
            List<String> copyOption = new ArrayList<>();
            for (CheckboxQuestionBean.CheckBoxOptions op : item.options) {
                if (op == null) continue;
                copyOption.add(op.id);
            }

            //记住需要洗牌的数据下标
            List<Integer> indexList = findShuffleIndexFromList(copyOption, item.optionsRandom.randomIds);
            //新建一个洗牌后的list
            List<CheckboxQuestionBean.CheckBoxOptions> newOptions = new ArrayList<>();
            for (int index : indexList) {
                newOptions.add(item.options.get(index));
            }
            //洗牌
            Collections.shuffle(newOptions);
            //更新到原始list
            for (int i = 0; i < indexList.size(); i++) {
                item.options.set(indexList.get(i), newOptions.get(i));
            }
        }
    }

    /**
     * Same rules as radioOptionsRandomLogic, applied to sort options.
     */
    private void sortOptionsRandomLogic(SortQuestionBean item) {
        if (item.optionsRandom != null && item.optionsRandom.type.equals(RadioQuestionBean.OptionsRandomType.all)) {
            // 全部随机
            Collections.shuffle(item.options);
        } else if (item.optionsRandom != null && item.optionsRandom.type.equals(RadioQuestionBean.OptionsRandomType.partial)
                && item.optionsRandom.randomIds != null && item.optionsRandom.randomIds.length > 0) {
            // 部分随机
            // 取出所有选项的id
            List<String> copyOption = new ArrayList<>();
            for (SortQuestionBean.SortOptions op : item.options) {
                if (op == null) continue;
                copyOption.add(op.id);
            }

            //记住需要洗牌的数据下标
            List<Integer> indexList = findShuffleIndexFromList(copyOption, item.optionsRandom.randomIds);
            //新建一个洗牌后的list
            List<SortQuestionBean.SortOptions> newOptions = new ArrayList<>();
            for (int index : indexList) {
                newOptions.add(item.options.get(index));
            }
            //洗牌
            Collections.shuffle(newOptions);
            //更新到原始list
            for (int i = 0; i < indexList.size(); i++) {
                item.options.set(indexList.get(i), newOptions.get(i));
            }
        }
    }

    /**
     * Same all or partial rules as the option variants, applied to matrix rows. It does nothing
     * when rowRandom is null.
     */
    private void matrixScaleRowsRandomLogic(MatrixScaleQuestionBean item) {
        if (item.rowRandom != null) {
            if (item.rowRandom.type.equals(RadioQuestionBean.OptionsRandomType.all)) {
                // 全部随机
                Collections.shuffle(item.rows);
            } else if (item.rowRandom.type.equals(RadioQuestionBean.OptionsRandomType.partial)
                    && item.rowRandom.randomIds != null && item.rowRandom.randomIds.length > 0) {
                // 部分随机
                // 取出所有行的id
                List<String> copyOption = new ArrayList<>();
                for (MatrixScaleQuestionBean.Rows op : item.rows) {
                    if (op == null) continue;
                    copyOption.add(op.id);
                }

                //记住需要洗牌的数据下标
                List<Integer> indexList = findShuffleIndexFromList(copyOption, item.rowRandom.randomIds);
                //新建一个洗牌后的list
                List<MatrixScaleQuestionBean.Rows> newRows = new ArrayList<>();
                for (int index : indexList) {
                    newRows.add(item.rows.get(index));
                }
                //洗牌
                Collections.shuffle(newRows);
                //更新到原始list
                for (int i = 0; i < indexList.size(); i++) {
                    item.rows.set(indexList.get(i), newRows.get(i));
                }
            }
        }
    }

    /**
     * Adds each option to every group whose optionIds contain its id, and shuffles inside a group
     * when it is random. The groups are then shuffled among themselves. Options in no group become
     * one-option groups appended after that shuffle, so they always come last, in their existing
     * order. New options are added to whatever a group's list already holds.
     */
    private void radioOptionGroupsLogic(RadioQuestionBean item) {
        List<RadioQuestionBean.Options> noBlocks = new ArrayList<>(item.options);
        for (RadioQuestionBean.OptionGroup optionGroup : item.optionGroups) {
            if (optionGroup.options == null) optionGroup.options = new ArrayList<>();
            for (RadioQuestionBean.Options op : item.options) {
                // optionIds must be non-null here. Arrays.asList fails on a null array.
                if (Arrays.asList(optionGroup.optionIds).contains(op.id)) {
                    optionGroup.options.add(op);
                    noBlocks.remove(op);
                }
            }
            if (optionGroup.isRandom) {
                Collections.shuffle(optionGroup.options);
            }
        }

        // This runs after membership is built, so ungrouped options take no part in the group
        // shuffle.
        if (item.optionGroupsSetting.isRandom) {
            Collections.shuffle(item.optionGroups);
        }

        if (noBlocks.size() > 0) {
            for (RadioQuestionBean.Options op : noBlocks) {
                RadioQuestionBean.OptionGroup noBlocksBean = new RadioQuestionBean.OptionGroup();
                List<RadioQuestionBean.Options> temp = new ArrayList<>();
                temp.add(op);
                noBlocksBean.options = temp;
                item.optionGroups.add(noBlocksBean);
            }
        }
    }

    /**
     * Same grouping rules as radioOptionGroupsLogic, for checkbox options.
     */
    private void checkboxOptionGroupsLogic(CheckboxQuestionBean item) {
        List<CheckboxQuestionBean.CheckBoxOptions> noBlocks = new ArrayList<>(item.options);
        for (CheckboxQuestionBean.CheckboxOptionGroup optionGroup : item.optionGroups) {
            if (optionGroup.options == null) optionGroup.options = new ArrayList<>();
            for (CheckboxQuestionBean.CheckBoxOptions op : item.options) {
                if (Arrays.asList(optionGroup.optionIds).contains(op.id)) {
                    optionGroup.options.add(op);
                    noBlocks.remove(op);
                }
            }
            if (optionGroup.isRandom) {
                Collections.shuffle(optionGroup.options);
            }
        }

        if (item.optionGroupsSetting.isRandom) {
            Collections.shuffle(item.optionGroups);
        }

        if (noBlocks.size() > 0) {
            for (CheckboxQuestionBean.CheckBoxOptions op : noBlocks) {
                CheckboxQuestionBean.CheckboxOptionGroup noBlocksBean = new CheckboxQuestionBean.CheckboxOptionGroup();
                List<CheckboxQuestionBean.CheckBoxOptions> temp = new ArrayList<>();
                temp.add(op);
                noBlocksBean.options = temp;
                item.optionGroups.add(noBlocksBean);
            }
        }
    }

    /**
     * Groups matrix rows by rowIds, and ungrouped rows become trailing one-row groups. Unlike the
     * option variants, nothing is shuffled here, neither within groups nor across them.
     */
    private void matrixScaleOptionGroupsLogic(MatrixScaleQuestionBean item) {
        List<MatrixScaleQuestionBean.Rows> noBlocks = new ArrayList<>(item.rows);
        for (MatrixScaleQuestionBean.MatrixScaleOptionGroup optionGroup : item.optionGroups) {
            if (optionGroup.rows == null) optionGroup.rows = new ArrayList<>();
            for (MatrixScaleQuestionBean.Rows op : item.rows) {
                if (Arrays.asList(optionGroup.rowIds).contains(op.id)) {
                    optionGroup.rows.add(op);
                    noBlocks.remove(op);
                }
            }
        }

        if (noBlocks.size() > 0) {
            for (MatrixScaleQuestionBean.Rows op : noBlocks) {
                MatrixScaleQuestionBean.MatrixScaleOptionGroup noBlocksBean = new MatrixScaleQuestionBean.MatrixScaleOptionGroup();
                List<MatrixScaleQuestionBean.Rows> temp = new ArrayList<>();
                temp.add(op);
                noBlocksBean.rows = temp;
                item.optionGroups.add(noBlocksBean);
            }
        }
    }

    /**
     * Only the listed question types are considered, and within them dispatch is by bean class.
     * Score types are handled by whichever bean class they are instances of. Any other type is
     * left as is.
     */
    private void randomSort() {
        for (QuestionnaireCommonBean q : questions) {
            if (q.questionType.equals(QuestionnaireCommonBean.QuestionType.radio) ||
                    q.questionType.equals(QuestionnaireCommonBean.QuestionType.checkbox) ||
                    q.questionType.equals(QuestionnaireCommonBean.QuestionType.matrixScale) ||
                    q.questionType.equals(QuestionnaireCommonBean.QuestionType.sort) ||
                    q.questionType.equals(QuestionnaireCommonBean.QuestionType.scoreRadio) ||
                    q.questionType.equals(QuestionnaireCommonBean.QuestionType.scoreCheckbox)) {
                if (q instanceof RadioQuestionBean) {
                    RadioQuestionBean item = (RadioQuestionBean) q;

                    //1 先排除掉隐藏选项，后续的随机都在这个基础上进行
                    //2 有无选项分组，有则按照先分组组内随机然后对分组随机，无按照实际选项随机
                    List<RadioQuestionBean.Options> displayedOptions = new ArrayList<>();
                    // Hidden and null options are removed first, so grouping and shuffling only
                    // ever see the options that will be shown.
                    for (RadioQuestionBean.Options op : item.options) {
                        if (op == null) continue;
                        if (!op.isHidden)
                            displayedOptions.add(op);
                    }
                    // Replaces the options list with a new list rather than editing the old one.
                    item.options = displayedOptions;

                    // A non-empty optionGroups takes over, and optionsRandom is then ignored for
                    // this question.
                    if (item.optionGroups != null && item.optionGroups.size() > 0) {
                        radioOptionGroupsLogic(item);
                    } else {
                        radioOptionsRandomLogic(item);
                    }

                } else if (q instanceof CheckboxQuestionBean) {
                    CheckboxQuestionBean item = (CheckboxQuestionBean) q;

                    //1 先排除掉隐藏选项，后续的随机都在这个基础上进行
                    //2 有无选项分组，有则按照先分组组内随机然后对分组随机，无按照实际选项随机
                    List<CheckboxQuestionBean.CheckBoxOptions> displayedOptions = new ArrayList<>();
                    for (CheckboxQuestionBean.CheckBoxOptions op : item.options) {
                        if (op == null) continue;
                        if (!op.isHidden)
                            displayedOptions.add(op);
                    }
                    item.options = displayedOptions;

                    if (item.optionGroups != null && item.optionGroups.size() > 0) {
                        checkboxOptionGroupsLogic(item);
                    } else {
                        checkboxOptionsRandomLogic(item);
                    }


                } else if (q instanceof MatrixScaleQuestionBean) {
                    MatrixScaleQuestionBean item = (MatrixScaleQuestionBean) q;

                    // Matrix rows are not filtered for hidden rows before grouping or shuffling.
                    if (item.optionGroups != null && item.optionGroups.size() > 0) {
                        matrixScaleOptionGroupsLogic(item);
                    } else {
                        matrixScaleRowsRandomLogic(item);
                    }


                } else if (q instanceof SortQuestionBean) {
                    SortQuestionBean item = (SortQuestionBean) q;

                    //1 先排除掉隐藏的选项
                    //2 随机
                    List<SortQuestionBean.SortOptions> displayedOptions = new ArrayList<>();
                    for (SortQuestionBean.SortOptions op : item.options) {
                        if (op == null) continue;
                        if (!op.isHidden)
                            displayedOptions.add(op);
                    }
                    // The options list now holds only displayed options, so originalOptions saved
                    // below excludes hidden ones too.
                    item.options = displayedOptions;
                    sortOptionsRandomLogic(item);

                    //保存随机后的选项顺序
                    item.originalOptions = item.options;
                }
            }
        }
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    public void setButtonClickListener(IQuestionnaireRecyclerButtonClickListener listener) {
        this.listener = listener;
    }

    private void descriptionOnBindViewHolder(QuestionnaireRecyclerAdapterViewHolder holder, QuestionnaireCommonBean question) {
    }

}
