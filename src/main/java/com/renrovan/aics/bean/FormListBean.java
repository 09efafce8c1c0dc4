package com.renrovan.aics.bean;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A form ticket from /form: its title, the text shown once it is sent, its shown id and its fields. */
public class FormListBean extends BaseBean {
    /**
     * TYPE_NAMES[i] maps to TYPES[i], e.g. "number_input" at index 3 to FieldTypeNumberInput. Both
     * arrays must keep the same length and order.
     */
    private static final String[] TYPE_NAMES = {"text", "textarea", "input", "number_input", "select", "multiple_select",
            "date", "date_range", "picture", "video", "upload"};
    private static final FieldType[] TYPES = {FieldType.FieldTypeText, FieldType.FieldTypeTextarea, FieldType.FieldTypeInput,
            FieldType.FieldTypeNumberInput, FieldType.FieldTypeSelect, FieldType.FieldTypeMultipleSelect, FieldType.FieldTypeDate,
            FieldType.FieldTypeDateRange, FieldType.FieldTypePicture, FieldType.FieldTypeVideo, FieldType.FieldTypeUpload};

    private List<Item> items = new ArrayList<>();
    private String title;
    private String submitText;
    private String formShowId;

    /** The fields in order; a field of a type this version does not know is left out. */
    public static List<Item> parseJSON(JSONArray array) {
        List<Item> items = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // Entries that are not objects are skipped.
            if (object == null) {
                continue;
            }
            Item item = new Item();
            String typeName = object.optString("type");
            // There is no break, so a name listed twice would map to its last type. The names are
            // all distinct.
            for (int t = 0; t < TYPE_NAMES.length; t++) {
                if (TYPE_NAMES[t].equals(typeName)) {
                    item.type = TYPES[t];
                }
            }
            // A missing or unknown type drops the whole entry, so positions in the result need not
            // match the array.
            if (item.type == null) {
                continue;
            }
            item.fieldId = object.optString("fieldId");
            item.label = stringOrList(object.opt("label"));
            item.fieldName = stringOrList(object.opt("fieldName"));
            item.required = object.optBoolean("required");
            item.placeholder = object.optString("placeholder");
            item.text = object.optString("text");
            item.href = object.optString("href");
            // Null when absent, unlike the other strings, which default to "". This keeps an
            // unanswered field apart from an empty answer.
            item.value = object.optString("value", null);
            item.regExpression = object.optString("regExpression");
            item.format = object.optString("format");
            // Each of these is 0 when missing, which means no limit and whole numbers only.
            item.min = object.optInt("min");
            item.max = object.optInt("max");
            item.numberFormat = object.optInt("numberFormat");
            item.numberPrecision = object.optInt("numberPrecision");
            JSONArray options = object.optJSONArray("options");
            if (options != null) {
                // options stays null for a field without them. An option may be an object with a
                // label or a plain string, e.g. ["A", {"label":"B"}] gives the labels "A" and "B".
                item.options = new ArrayList<>();
                for (int o = 0; o < options.length(); o++) {
                    Map<String, String> option = new HashMap<>();
                    option.put("label", options.optJSONObject(o) != null ? options.optJSONObject(o).optString("label") : options.optString(o));
                    item.options.add(option);
                }
            }
            items.add(item);
        }
        return items;
    }

    /** A date range names its two ends in a list; every other field has one string. */
    private static Object stringOrList(Object value) {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
            return list;
        }
        return value == null ? "" : String.valueOf(value);
    }

    public List<Item> getItems() {
        return items;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubmitText() {
        return submitText;
    }

    public void setSubmitText(String submitText) {
        this.submitText = submitText;
    }

    public String getFormShowId() {
        return formShowId;
    }

    public void setFormShowId(String formShowId) {
        this.formShowId = formShowId;
    }

    public static class Item implements Cloneable {
        public FieldType type;
        public String fieldId;
        /** A String, or for a date range a List of the two ends' labels until the screen splits it in two rows. */
        public Object label;
        public Object fieldName;
        public boolean required;
        public boolean isShowRequiredTip;
        /** For a date range: true on the row of the start. */
        public boolean isStart;
        public String placeholder;
        /** A text field's shown text and the link it opens. */
        public String text;
        public String href;
        /** What the player entered or picked, as it is sent. */
        public String value;
        public String regExpression;
        /** A date's format: "yyyy-mm-dd" for a date only, anything else for date and time. */
        public String format;
        /** Lengths in characters; 0 for none. */
        public int min;
        public int max;
        /** A number: 0 for whole numbers only, else decimals with up to numberPrecision digits. */
        public int numberFormat;
        public int numberPrecision;
        /** A select's options, each with its "label". */
        public List<Map<String, String>> options;
        /**
         * Indexes into options, in the order they were picked; refreshValue reads them.
         */
        public List<Integer> selectIndexs;

        /** Sets value from the picked options: their labels joined by commas. */
        public void refreshValue() {
            List<String> labels = new ArrayList<>();
            for (Integer index : selectIndexs) {
                if (index >= 0 && index < options.size()) {
                    labels.add(options.get(index).get("label"));
                }
            }
            value = TextUtils.join(",", labels);
        }

        @Override
        public Item clone() {
            try {
                return (Item) super.clone();
            } catch (CloneNotSupportedException e) {
                // Item implements Cloneable, so super.clone does not throw here.
                throw new AssertionError(e);
            }
        }
    }
}
