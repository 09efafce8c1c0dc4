/*
 * Builds the row views of a dynamic form in a ListView: each item's type picks a layout, which is
 * filled from the item and wired with listeners that write edits back into that same item. Text
 * and number inputs copy typed text into the item's value and trim it to the max length. When an
 * input loses focus, they re-run the required, regex and minimum-length checks. Picture and video
 * fields keep their chosen images per field id in picListMap and draw them as a grid with an add
 * tile. imgPick records the tapped field, asks for storage permission on older Android versions
 * and launches the system media picker, and imgSelectCallback merges the returned images into the
 * recorded field. getAllPicList flattens every field's images into one list whose paths carry the
 * field id.
 */
package com.renrovan.aics.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.renrovan.aics.bean.FieldType;
import com.renrovan.aics.bean.FormListBean;
import com.renrovan.aics.ui.activity.FormCreateActivity;
import com.renrovan.aics.ui.activity.PhotoPreviewActivity;
import com.renrovan.aics.utils.ConstantUtil;
import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.Utils;
import com.ypx.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rows are rebuilt from dataSources on every getView call. The adapter also holds cross-row state
 * for the picker flow: the field being picked and its working list. A second imgPick before
 * imgSelectCallback runs redirects that callback to the newer field.
 */
public class FormListAdapter extends BaseAdapter {
    /**
     * Public and replaced wholesale by setDataSources. The adapter edits the Item objects in it
     * directly (value, isShowRequiredTip), so the user's answers are read back from these same
     * objects.
     */
    public List<FormListBean.Item> dataSources = new ArrayList<>();
    /**
     * Request code passed to requestPermissions when imgPick finds storage read access missing.
     */
    private final int FORM_REQUEST_STORAGE;
    /**
     * Launcher supplied to the constructor for the system photo picker; this class only launches
     * it and never receives its result directly.
     */
    private final ActivityResultLauncher<PickVisualMediaRequest> pickMultipleMedia;
    public Context mContext;
    /**
     * Column count of each picture grid and the divisor for tile width; change it through
     * setGridLayoutCount before rows are drawn.
     */
    private int gridLayoutColumnCount = 4;
    /**
     * Working list for the field being picked. imgPick takes it from getPicListById, and
     * imgSelectCallback appends to it and stores it back into picListMap.
     */
    private ArrayList<ImageItem> selectedPicList;
    /**
     * Holder of the most recently built picture row, overwritten each time a picture or video row
     * renders.
     */
    private PictureViewHolder pictureViewHolder;
    /**
     * Per field id, the image count at which the add tile is hidden; set to 9 whenever a picture
     * or video row is built and read by refreshGridLayout.
     */
    private final Map<String, Integer> picMaxCountMap;
    /**
     * Per field id, the images chosen so far. Lists returned by getPicListById are these same
     * objects, so editing them changes this map's contents.
     */
    private final Map<String, ArrayList<ImageItem>> picListMap;
    /**
     * Joins each field id to its image paths in getAllPicList.
     */
    private final String IMAGE_ITEM_PATH_SEPARATOR;
    /**
     * Row position whose input was last recorded by a focus listener, or -1 before any; validation
     * runs only when that recorded row loses focus.
     */
    private int mFocusPosition = -1;
    /**
     * Field and holder captured by imgPick, so imgSelectCallback, which receives only images,
     * knows where to put them.
     */
    private FormListBean.Item currentFormListBeanItem;
    private PictureViewHolder currentPictureViewHolder;

    /**
     * The maps start empty, so no field has images until imgSelectCallback runs. imgPick casts
     * mContext to Activity, so the context passed here must be one.
     */
    public FormListAdapter(Context mContext, String IMAGE_ITEM_PATH_SEPARATOR, ActivityResultLauncher<PickVisualMediaRequest> pickMultipleMedia, int FORM_REQUEST_STORAGE) {
        this.mContext = mContext;
        this.IMAGE_ITEM_PATH_SEPARATOR = IMAGE_ITEM_PATH_SEPARATOR;
        picMaxCountMap = new HashMap<>();
        picListMap = new HashMap<>();
        this.pickMultipleMedia = pickMultipleMedia;
        this.FORM_REQUEST_STORAGE = FORM_REQUEST_STORAGE;
    }

    @Override
    public int getCount() {
        return dataSources.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSources.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so ids do not follow items across setDataSources.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so each call inflates and binds a new row; listeners attach to
        // fresh views and never stack on a reused one.
        return getViewTypeWith(dataSources.get(position), position);
    }

    public void setDataSources(List<FormListBean.Item> items) {
        // Keeps the caller's list itself rather than a copy, then asks the list to redraw.
        this.dataSources = items;
        notifyDataSetChanged();
    }


    private View getViewTypeWith(FormListBean.Item item, int position) {

        // The item's FieldType picks one of five layouts; types not listed render as an empty
        // LinearLayout.
        switch (item.type) {
            case FieldTypeText:
                View descView = View.inflate(mContext, ResourceUtil.getLayout(mContext, "tgs_aics_form_text_item"), null);
                DescTextViewHolder descTextViewHolder = new DescTextViewHolder(descView);
                // INVISIBLE still takes space, so titles line up across required and optional
                // rows.
                descTextViewHolder.mustT.setVisibility(item.required ? View.VISIBLE : View.INVISIBLE);
                descTextViewHolder.titleT.setText(item.label.toString());
                descTextViewHolder.contentT.setText(item.text);
                // Only rows with an href get a click handler. It acts only when the context is a
                // FormCreateActivity; in any other context the tap does nothing.
                if (!TextUtils.isEmpty(item.href)) {
                    descTextViewHolder.contentT.setOnClickListener(v -> {
                        if (mContext instanceof FormCreateActivity) {
                            ((FormCreateActivity) mContext).handleUrlAction(item.href, "", false);
                        }
                    });
                }
                return descView;
            case FieldTypeNumberInput:
            case FieldTypeInput:
                View singleView = View.inflate(mContext, ResourceUtil.getLayout(mContext, "tgs_aics_form_singleinput_item"), null);
                SingleInputViewHolder singleInputViewHolder = new SingleInputViewHolder(singleView);
                singleInputViewHolder.mustT.setVisibility(item.required ? View.VISIBLE : View.INVISIBLE);
                singleInputViewHolder.titleT.setText(item.label.toString());
                singleInputViewHolder.inputT.setHint(item.placeholder);
                // numberFormat 0 allows digits only; any other value also allows a decimal point
                // and a leading minus sign.
                if (item.type == FieldType.FieldTypeNumberInput) {
                    if (item.numberFormat == 0) {
                        singleInputViewHolder.inputT.setInputType(InputType.TYPE_CLASS_NUMBER);
                    } else {
                        singleInputViewHolder.inputT.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
                    }
                } else {
                    singleInputViewHolder.inputT.setInputType(InputType.TYPE_CLASS_TEXT);
                }
                // Restores the saved value with the cursor at its end. The watcher is added later,
                // so this setText does not reach it.
                singleInputViewHolder.inputT.setText(item.value);
                if (item.value != null) {
                    singleInputViewHolder.inputT.setSelection(item.value.length());
                }
                inputErrorShowLogic(item, singleInputViewHolder);
                // The row position rides on the view tag so the focus listener can compare it with
                // mFocusPosition.
                singleInputViewHolder.inputT.setTag(position);
                singleInputViewHolder.inputT.setOnFocusChangeListener((v, hasFocus) -> {
                    int rowPosition = (Integer) v.getTag();
                    // Validation runs only when the recorded row loses focus; gaining focus, or
                    // losing it on any other row, just records this row. Required-empty means null
                    // or whitespace only, so a value of "  " turns the required tip on.
                    if (!hasFocus && mFocusPosition == rowPosition) {
                        if (item.required) {
                            item.isShowRequiredTip = (item.value == null || item.value.trim().length() == 0);
                        }
                        inputErrorShowLogic(item, singleInputViewHolder);
                    } else {
                        mFocusPosition = rowPosition;
                    }
                });
                singleInputViewHolder.inputT.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Cuts input longer than max: with max 5, pasting "abcdefg" leaves "abcde"
                        // with the cursor at 5. The setText call re-enters this watcher with five
                        // characters, which pass the check, so the recursion stops after one
                        // level.
                        if (item.max > 0 && item.max < s.length()) {
                            String text = s.toString().substring(0, item.max);
                            singleInputViewHolder.inputT.setText(text);
                            singleInputViewHolder.inputT.setSelection(item.max);
                        }
                        // Reads from the view rather than s, so after a cut the stored value is
                        // the truncated text.
                        item.value = String.valueOf(singleInputViewHolder.inputT.getText());
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Decimal limits apply only when numberPrecision is positive. A lone "."
                        // is cleared, a lone "-" is kept so a negative number can be started, and
                        // any other text that fails isOnlyPointNumber loses the character before
                        // the cursor. With precision 2, typing "1" after "3.14" deletes range 4 to
                        // 5 and leaves "3.14".
                        if (item.type == FieldType.FieldTypeNumberInput) {
                            if (item.numberPrecision > 0) {
                                String temp = editable.toString();
                                if (temp.equals(".")) {
                                    singleInputViewHolder.inputT.setText("");
                                } else if (!TextUtils.isEmpty(temp) && !temp.equals("-") && !isOnlyPointNumber(editable.toString(), item.numberPrecision)) {
                                    editable.delete(singleInputViewHolder.inputT.getSelectionStart() - 1, singleInputViewHolder.inputT.getSelectionEnd());
                                    // setText runs the watchers again on the shortened text, which
                                    // now matches, and also refreshes item.value; the cursor then
                                    // moves to the end.
                                    singleInputViewHolder.inputT.setText(editable);
                                    singleInputViewHolder.inputT.setSelection(editable.length());
                                }
                            }

                        }
                    }
                });
                return singleView;
            // Same focus, length-cap and validation flow as the single-line input, without
            // input-type or decimal handling.
            case FieldTypeTextarea:
                View multipleView = View.inflate(mContext, ResourceUtil.getLayout(mContext, "tgs_aics_form_multiinput_item"), null);
                MultiInputViewHolder multiInputViewHolder = new MultiInputViewHolder(multipleView);
                multiInputViewHolder.mustT.setVisibility(item.required ? View.VISIBLE : View.INVISIBLE);
                multiInputViewHolder.titleT.setText(item.label.toString());
                multiInputViewHolder.inputT.setHint(item.placeholder);
                multiInputViewHolder.inputT.setText(item.value);
                if (item.value != null) {
                    multiInputViewHolder.inputT.setSelection(item.value.length());
                }
                textAreaErrorShowLogic(item, multiInputViewHolder);
                multiInputViewHolder.inputT.setTag(position);
                multiInputViewHolder.inputT.setOnFocusChangeListener((v, hasFocus) -> {
                    int rowPosition = (Integer) v.getTag();
                    if (!hasFocus && mFocusPosition == rowPosition) {
                        if (item.required) {
                            item.isShowRequiredTip = (item.value == null || item.value.trim().length() == 0);
                        }
                        textAreaErrorShowLogic(item, multiInputViewHolder);
                    } else {
                        mFocusPosition = rowPosition;
                    }
                });
                multiInputViewHolder.inputT.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (item.max > 0 && item.max < s.length()) {
                            String text = s.toString().substring(0, item.max);
                            multiInputViewHolder.inputT.setText(text);
                            multiInputViewHolder.inputT.setSelection(item.max);
                        }
                        item.value = String.valueOf(multiInputViewHolder.inputT.getText());
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
                return multipleView;
            // Select and date rows only display item.value and the required error. No click
            // handling is attached here, and a new value shows only once the row is rebuilt.
            case FieldTypeMultipleSelect:
            case FieldTypeSelect:
            case FieldTypeDate:
            case FieldTypeDateRange:
                View selectView = View.inflate(mContext, ResourceUtil.getLayout(mContext, "tgs_aics_form_select_item"), null);
                SelectViewHolder selectViewHolder = new SelectViewHolder(selectView);
                selectViewHolder.mustT.setVisibility(item.required ? View.VISIBLE : View.INVISIBLE);
                selectViewHolder.titleT.setText(item.label.toString());
                selectViewHolder.contentT.setHint(item.placeholder);
                selectViewHolder.contentT.setText(item.value);
                if (item.isShowRequiredTip) {
                    selectViewHolder.errorT.setText(String.format(ResourceUtil.getString(mContext, "tgs_aics_form_required_fields"), item.label));
                    selectViewHolder.errorT.setVisibility(View.VISIBLE);
                } else {
                    selectViewHolder.errorT.setVisibility(View.GONE);
                }
                return selectView;
            case FieldTypePicture:
            case FieldTypeVideo:
                // Stores the per-field limit before refreshGridLayout reads it, so the unboxed
                // lookup there finds a value for this field id.
                picMaxCountMap.put(item.fieldId, 9);
                View pictureView = View.inflate(mContext, ResourceUtil.getLayout(mContext, "tgs_aics_form_picture_item"), null);
                // Also kept in the pictureViewHolder field; each newly built picture row replaces
                // it.
                pictureViewHolder = new PictureViewHolder(pictureView);
                pictureViewHolder.mustT.setVisibility(item.required ? View.VISIBLE : View.INVISIBLE);
                pictureViewHolder.titleT.setText(item.label.toString());

                if (item.isShowRequiredTip) {
                    pictureViewHolder.errorT.setText(String.format(ResourceUtil.getString(mContext, "tgs_aics_form_required_fields"), item.label));
                    pictureViewHolder.errorT.setVisibility(View.VISIBLE);
                } else {
                    pictureViewHolder.errorT.setVisibility(View.GONE);
                }

                refreshGridLayout(pictureViewHolder, item);
                return pictureView;
            default:
                return new LinearLayout(mContext);
        }
    }

    /**
     * Checks an optional minus sign, digits, an optional point, then up to precision decimals. For
     * precision 2 the pattern is ^-?\d+\.?\d{0,2}$. "3.14", "3." and "-1" match, while ".5" and
     * "3.141" do not.
     */
    private boolean isOnlyPointNumber(String numStr, int precision) {
        Pattern p = Pattern.compile("^-?\\d+\\.?\\d{0," + precision + "}$");
        Matcher m = p.matcher(numStr);
        return m.matches();
    }

    /**
     * Shows at most one message, checked in this order: required tip, then regex mismatch, then
     * length under min. The regex must match the whole value through String.matches, and a
     * mismatch returns before the min check. With min 3 and no regex, the value "ab" shows the
     * incorrect-format text; a null value skips both format checks.
     */
    private void inputErrorShowLogic(FormListBean.Item item, SingleInputViewHolder singleInputViewHolder) {
        if (item.isShowRequiredTip) {
            singleInputViewHolder.errorT.setText(String.format(ResourceUtil.getString(mContext, "tgs_aics_form_required_fields"), item.label));
            singleInputViewHolder.errorT.setVisibility(View.VISIBLE);
        } else {
            singleInputViewHolder.errorT.setVisibility(View.GONE);
            if (item.value != null) {

                if (!TextUtils.isEmpty(item.regExpression)) {
                    singleInputViewHolder.errorT.setText(String.format(ResourceUtil.getString(mContext, "tgs_aics_form_incorrect_format"), item.label));
                    boolean isCorrect = item.value.matches(item.regExpression);
                    singleInputViewHolder.errorT.setVisibility(!isCorrect ? View.VISIBLE : View.GONE);
                    if (!isCorrect) return;
                }
                if (item.min > 0) {
                    if (item.value.length() < item.min) {
                        singleInputViewHolder.errorT.setText(String.format(ResourceUtil.getString(mContext, "tgs_aics_form_incorrect_format"), item.label));
                        singleInputViewHolder.errorT.setVisibility(View.VISIBLE);
                    }
                }

            }
        }
    }

    /**
     * Same checks in the same order as inputErrorShowLogic, applied to the multi-line holder.
     */
    private void textAreaErrorShowLogic(FormListBean.Item item, MultiInputViewHolder multiInputViewHolder) {
        if (item.isShowRequiredTip) {
            multiInputViewHolder.errorT.setText(String.format(ResourceUtil.getString(mContext, "tgs_aics_form_required_fields"), item.label));
            multiInputViewHolder.errorT.setVisibility(View.VISIBLE);
        } else {
            multiInputViewHolder.errorT.setVisibility(View.GONE);

            if (item.value != null) {

                if (!TextUtils.isEmpty(item.regExpression)) {
                    multiInputViewHolder.errorT.setText(String.format(ResourceUtil.getString(mContext, "tgs_aics_form_incorrect_format"), item.label));
                    boolean isCorrect = item.value.matches(item.regExpression);
                    multiInputViewHolder.errorT.setVisibility(!isCorrect ? View.VISIBLE : View.GONE);
                    if (!isCorrect) return;
                }
                if (item.min > 0) {
                    if (item.value.length() < item.min) {
                        multiInputViewHolder.errorT.setText(String.format(ResourceUtil.getString(mContext, "tgs_aics_form_incorrect_format"), item.label));
                        multiInputViewHolder.errorT.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Looks up the text row's views by resource name through ResourceUtil and tags the root with
     * the holder.
     */
    private static class DescTextViewHolder {
        public final View root;
        public final TextView mustT;
        public final TextView titleT;
        public final TextView contentT;
        public final TextView errorT;

        public DescTextViewHolder(View root) {
            Context ctx = root.getContext();
            mustT = root.findViewById(ResourceUtil.getId(ctx, "form_must"));
            titleT = root.findViewById(ResourceUtil.getId(ctx, "form_title"));
            contentT = root.findViewById(ResourceUtil.getId(ctx, "form_desc_text"));
            errorT = root.findViewById(ResourceUtil.getId(ctx, "form_error_text"));
            this.root = root;
            root.setTag(this);
        }
    }

    /**
     * Same lookup as the other holders, with inputT bound to the single-line field.
     */
    private static class SingleInputViewHolder {
        public final View root;
        public final TextView mustT;
        public final TextView titleT;
        public final EditText inputT;
        public final TextView errorT;

        public SingleInputViewHolder(View root) {
            Context ctx = root.getContext();
            mustT = root.findViewById(ResourceUtil.getId(ctx, "form_must"));
            titleT = root.findViewById(ResourceUtil.getId(ctx, "form_title"));
            inputT = root.findViewById(ResourceUtil.getId(ctx, "form_single_input"));
            errorT = root.findViewById(ResourceUtil.getId(ctx, "form_error_text"));
            this.root = root;
            root.setTag(this);
        }
    }

    /**
     * Same lookup as the other holders, with inputT bound to the multi-line field.
     */
    private static class MultiInputViewHolder {
        public final View root;
        public final TextView mustT;
        public final TextView titleT;
        public final EditText inputT;
        public final TextView errorT;

        public MultiInputViewHolder(View root) {
            Context ctx = root.getContext();
            mustT = root.findViewById(ResourceUtil.getId(ctx, "form_must"));
            titleT = root.findViewById(ResourceUtil.getId(ctx, "form_title"));
            inputT = root.findViewById(ResourceUtil.getId(ctx, "form_multi_input"));
            errorT = root.findViewById(ResourceUtil.getId(ctx, "form_error_text"));
            this.root = root;
            root.setTag(this);
        }
    }

    /**
     * Same lookup as the other holders, with contentT showing the chosen value.
     */
    private static class SelectViewHolder {
        public final View root;
        public final TextView mustT;
        public final TextView titleT;
        public final TextView contentT;
        public final TextView errorT;

        public SelectViewHolder(View root) {
            Context ctx = root.getContext();
            mustT = root.findViewById(ResourceUtil.getId(ctx, "form_must"));
            titleT = root.findViewById(ResourceUtil.getId(ctx, "form_title"));
            contentT = root.findViewById(ResourceUtil.getId(ctx, "form_select_text"));
            errorT = root.findViewById(ResourceUtil.getId(ctx, "form_error_text"));
            this.root = root;
            root.setTag(this);
        }
    }

    /**
     * Public because imgPick takes it and getCurrentPictureViewHolder returns it to outside
     * callers.
     */
    public static class PictureViewHolder {
        public final View root;
        public final TextView mustT;
        public final TextView titleT;
        public final GridLayout gridLayout;
        public final TextView errorT;

        public PictureViewHolder(View root) {
            Context ctx = root.getContext();
            mustT = root.findViewById(ResourceUtil.getId(ctx, "form_must"));
            titleT = root.findViewById(ResourceUtil.getId(ctx, "form_title"));
            gridLayout = root.findViewById(ResourceUtil.getId(ctx, "form_picture_gridview"));
            errorT = root.findViewById(ResourceUtil.getId(ctx, "form_error_text"));
            this.root = root;
            root.setTag(this);
        }
    }

    /**
     * 适配器返回的所有图片列表
     */
    public ArrayList<ImageItem> getAllPicList() {
        // Each image becomes a new ImageItem whose path is the field id, then the separator, then
        // the stored path, so the stored items stay unchanged. Fields come out in HashMap order,
        // not form order.
        ArrayList<ImageItem> list = new ArrayList<>();
        for (String key : picListMap.keySet()) {
            ArrayList<ImageItem> temps = picListMap.get(key);
            if (temps != null) {
                for (ImageItem temp : temps) {
                    ImageItem item = new ImageItem();
                    item.setPath(key + IMAGE_ITEM_PATH_SEPARATOR + temp.getPath());
                    list.add(item);
                }
            }
        }
        return list;
    }

    // 刷新九宫格布局的图片视图
    private void refreshGridLayout(final PictureViewHolder pictureViewHolder, final FormListBean.Item item) {
        // Layouts without the grid view leave the row unchanged.
        if (pictureViewHolder.gridLayout == null) {
            return;
        }
        pictureViewHolder.gridLayout.setVisibility(View.VISIBLE);
        // Clears and rebuilds every tile, so calling this again after any list change is enough to
        // redraw the grid.
        pictureViewHolder.gridLayout.removeAllViews();
        pictureViewHolder.gridLayout.setColumnCount(gridLayoutColumnCount);
        ArrayList<ImageItem> picList = getPicListById(item.fieldId);
        int picCount = picList.size();
        // Tile side is the screen width minus a 30dp margin in portrait, or 80dp in either
        // landscape, divided by the column count with integer division. If Utils.dp(mContext, 30)
        // returns 90, a 1080px screen gives (1080 - 90) / 4 = 247px.
        int width = Utils.getScreenWidth(mContext) - Utils.dp(mContext, (!ConstantUtil.isLandscape && !ConstantUtil.isReverseLandscape) ? 30 : 80);
        int columnWidth = width / gridLayoutColumnCount;

        final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(columnWidth, columnWidth);
        // At or over the limit only image tiles are drawn; below it the add tile follows them.
        // With the limit of 9, nine images fill the grid with no add tile, while eight leave room
        // for it.
        if (picCount >= picMaxCountMap.get(item.fieldId)) {
            pictureViewHolder.gridLayout.setVisibility(View.VISIBLE);
            for (int j = 0; j < picCount; j++) {
                final int index = j;
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(ResourceUtil.getLayout(mContext, "tgs_aics_a_layout_pic_select"), null);

                layout.setLayoutParams(lp);
                layout.setPadding(Utils.dp(mContext, 5), Utils.dp(mContext, 5),
                        Utils.dp(mContext, 5), Utils.dp(mContext, 5));
                setPicItemClick(layout, index, pictureViewHolder, item);
                pictureViewHolder.gridLayout.addView(layout);
            }
        } else {
            pictureViewHolder.gridLayout.setVisibility(View.VISIBLE);
            ImageView addPicImg = new ImageView(mContext);
            addPicImg.setLayoutParams(lp);
            addPicImg.setImageDrawable(ResourceUtil.getMipmap(mContext, "tgs_aics_add_pic"));
            addPicImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addPicImg.setPadding(Utils.dp(mContext, 5), Utils.dp(mContext, 5),
                    Utils.dp(mContext, 5), Utils.dp(mContext, 5));
            // Tapping the add tile starts the picker for this row's holder and item.
            addPicImg.setOnClickListener(v -> imgPick(pictureViewHolder, item));
            for (int j = 0; j < picCount; j++) {
                final int index = j;
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).inflate(ResourceUtil.getLayout(mContext, "tgs_aics_a_layout_pic_select"), null);
                layout.setLayoutParams(lp);
                layout.setPadding(Utils.dp(mContext, 5), Utils.dp(mContext, 5),
                        Utils.dp(mContext, 5), Utils.dp(mContext, 5));
                setPicItemClick(layout, index, pictureViewHolder, item);
                pictureViewHolder.gridLayout.addView(layout);
            }
            // Added after the image tiles so it takes the last cell.
            pictureViewHolder.gridLayout.addView(addPicImg);
        }

    }


    /**
     * 根据字段id取临时存储的图片列表数据
     */
    public ArrayList<ImageItem> getPicListById(String fieldId) {
        // Returns the stored list itself, so changes to it show in picListMap. A field with no
        // entry gets a new empty list that is not stored until someone puts it.
        ArrayList<ImageItem> list = picListMap.get(fieldId);
        return list == null ? new ArrayList<>() : list;
    }

    public void imgSelectCallback(ArrayList<ImageItem> images) {
        // Needs imgPick to have run first; with no recorded field and working list, the images are
        // dropped.
        if (currentPictureViewHolder == null || currentFormListBeanItem == null || selectedPicList == null) {
            return;
        }

        boolean isShowPicOverSizeTips = false;
        // Each file over the 100MB check is skipped, and a single toast reports any skips once the
        // rest are added. This loop does no count check; the grid hides the add tile once the
        // limit is reached.
        for (ImageItem item : images) {
            File file = new File(item.getPath());
            long sizeInBytes = Utils.getFileSizeInBytes(mContext, file);
            if (Utils.isFileSizeGreaterThan100MB(sizeInBytes)) {
                isShowPicOverSizeTips = true;
                continue;
            }
            selectedPicList.add(item);
        }

        // The required tip is cleared whatever the size filter kept.
        currentFormListBeanItem.isShowRequiredTip = false;
        notifyDataSetChanged();
        // The put is needed when getPicListById returned a new empty list. The held holder is then
        // redrawn at once, alongside the redraw that notifyDataSetChanged requests.
        picListMap.put(currentFormListBeanItem.fieldId, selectedPicList);
        refreshGridLayout(currentPictureViewHolder, currentFormListBeanItem);

        if (isShowPicOverSizeTips) {
            Toast.makeText(mContext, ResourceUtil.getString(mContext, "tgs_aics_pic_or_video_over_size"), Toast.LENGTH_SHORT).show();
        }
    }

    public PictureViewHolder getCurrentPictureViewHolder() {
        return currentPictureViewHolder;
    }

    public FormListBean.Item getCurrentFormListBeanItem() {
        return currentFormListBeanItem;
    }

    /**
     * Records the target field first, so the callback and the getters see it even when this call
     * stops at the permission request.
     */
    public void imgPick(final PictureViewHolder pictureViewHolder, final FormListBean.Item item) {
        currentPictureViewHolder = pictureViewHolder;
        currentFormListBeanItem = item;
        selectedPicList = getPicListById(item.fieldId);

        // On API 32 and below a READ_EXTERNAL_STORAGE check comes first. Without the grant, it
        // requests the permission with FORM_REQUEST_STORAGE and returns without launching the
        // picker.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ((Activity) mContext).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, FORM_REQUEST_STORAGE);
                return;
            }
        }

        // Video fields open the picker for videos only; every other type opens it for images only.
        pickMultipleMedia.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(item.type == FieldType.FieldTypeVideo ? ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE : ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());

    }

    /**
     * Binds one tile: child 0 of the inflated layout shows the image and child 1 is its delete
     * button, so the layout must keep that order.
     */
    private void setPicItemClick(RelativeLayout layout, final int position, final PictureViewHolder pictureViewHolder, final FormListBean.Item item) {
        ArrayList<ImageItem> itemList = getPicListById(item.fieldId);
        ImageView picImg = (ImageView) layout.getChildAt(0);
        ImageView delPicImg = (ImageView) layout.getChildAt(1);
        displayImage(itemList.get(position), picImg);
        // Removes by the index captured at bind time; the full grid rebuild right after renumbers
        // the remaining tiles, so later taps use current indexes. Emptying a required field turns
        // its tip back on.
        delPicImg.setOnClickListener(v -> {
            itemList.remove(position);
            if (itemList.size() > 0) {
                item.isShowRequiredTip = false;
            } else {
                item.isShowRequiredTip = item.required ? true : false;
            }
            notifyDataSetChanged();
            picListMap.put(item.fieldId, itemList);
            refreshGridLayout(pictureViewHolder, item);
        });
        picImg.setOnClickListener(v -> {
            // Opens the preview with the tapped image's path in the image_url extra.
            Intent photoPreviewIntent = new Intent(mContext, PhotoPreviewActivity.class);
            photoPreviewIntent.putExtra("image_url", itemList.get(position).getPath());
            mContext.startActivity(photoPreviewIntent);
        });
    }

    private void displayImage(final ImageItem imageItem, ImageView imageView) {
        // Glide loads the file at the item's path into the tile off the main thread.
        Glide.with(mContext).load(imageItem.path).into(imageView);
    }

    /**
     * Must be positive, since refreshGridLayout divides the screen width by it; it takes effect on
     * the next grid rebuild.
     */
    public void setGridLayoutCount(int gridLayoutColumnCount) {
        this.gridLayoutColumnCount = gridLayoutColumnCount;
    }
}
