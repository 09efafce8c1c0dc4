/*
 * Attaches a long-press listener and a touch listener to one TextView, and on construction turns
 * the registered emoji tokens in its current text into pictures. The long press runs select, which
 * clears any earlier selection through reset, adds one background-colour span from offset 0, tells
 * the listener and posts showPopup on the main-thread handler after the configured delay. The
 * touch listener, reset and showPopup share selectionSpan as the mark of a live selection, so a
 * reset inside the delay means no pop-up appears. The static emoji map is shared by every helper.
 */
package com.renrovan.aics.selecttext;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text selection on a message bubble: a long press selects the text (all of it with setSelectAll, else the first
 * setSelectTextLength characters), highlights it, reports it to the listener and shows a pop-up of actions above it;
 * a link tapped while text is selected goes to the listener's onClickUrl. Emoji tokens of the registered map are
 * shown as their pictures. The selection is made at once and the pop-up closes on the next touch, so there are no
 * handles to drag and nothing to re-show after a scroll: the handle colour and size, the magnifier and scroll-show
 * settings are kept but act on nothing.
 */
public class SelectTextHelper {
    /**
     * Shared by every helper in the process; a token added later is converted only by helpers
     * built afterwards, since conversion runs once in the constructor.
     */
    private static final Map<String, Bitmap> EMOJI_MAP = new HashMap<>();

    private final TextView textView;
    /**
     * Kept and read at each selection, so setters called on the Builder after build still change
     * later selections.
     */
    private final Builder builder;
    /**
     * Bound to the main looper, so showPopup runs on the UI thread when the delay ends.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnSelectListenerImpl selectListener;
    /**
     * Non-null exactly while a selection is highlighted; select sets it and reset clears it.
     */
    private BackgroundColorSpan selectionSpan;
    private PopupWindow popupWindow;
    /**
     * Whether a selection already existed when the current gesture went down. A long press starts
     * with none, so its own release, which comes after select has run, is not taken as a link tap.
     */
    private boolean selectedAtDown;

    /** What the helper tells its user; override what is needed. */
    public static class OnSelectListenerImpl {
        public void onTextSelected(CharSequence content) {
        }

        public void onClickUrl(String url) {
        }
    }

    /** Keys: regular expressions of the emoji tokens (e.g. "\\[smile\\]"); values: their pictures. */
    public static void putAllEmojiMap(Map<String, Bitmap> emojiMap) {
        // Adds or replaces entries: a key equal to one already present overwrites its picture.
        EMOJI_MAP.putAll(emojiMap);
    }

    private SelectTextHelper(Builder builder) {
        this.builder = builder;
        this.textView = builder.textView;
        // Runs only here, so text given to the view later keeps its plain tokens.
        showEmoji();
        // Returning true consumes the long click, so the view's own long-press handling does not
        // also run.
        textView.setOnLongClickListener(v -> {
            select();
            return true;
        });
        textView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Recorded only on ACTION_DOWN, so every later event of the same gesture sees the
                // state at its start.
                selectedAtDown = selectionSpan != null;
            }
            // Only the release of a gesture that began with a live selection is examined; every
            // other event returns false and goes on to the view's normal handling.
            if (!selectedAtDown || selectionSpan == null || event.getAction() != MotionEvent.ACTION_UP || !(textView.getText() instanceof Spanned)) {
                return false;
            }
            int offset = textView.getOffsetForPosition(event.getX(), event.getY());
            // Equal start and end find the URLSpans covering the tapped character offset; when
            // there are several, the first one returned is used.
            URLSpan[] links = ((Spanned) textView.getText()).getSpans(offset, offset, URLSpan.class);
            if (links.length == 0) {
                return false;
            }
            // The selection is dropped before the listener runs, so the listener sees the view
            // with no highlight and no pop-up.
            reset();
            if (selectListener != null) {
                selectListener.onClickUrl(links[0].getURL());
            }
            return true;
        });
    }

    public void setSelectListener(OnSelectListenerImpl listener) {
        this.selectListener = listener;
    }

    /** Drops the selection and its pop-up. */
    public void reset() {
        // A text that is not Spannable cannot hold the span, so then only the field is cleared.
        if (selectionSpan != null && textView.getText() instanceof Spannable) {
            ((Spannable) textView.getText()).removeSpan(selectionSpan);
        }
        selectionSpan = null;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    private void select() {
        reset();
        CharSequence text = textView.getText();
        // With selectTextLength 2 and the text "Hello", end is 2 and "He" is selected; with the
        // text "A" it is 1; with selectAll it is 5.
        int end = builder.selectAll ? text.length() : Math.min(builder.selectTextLength, text.length());
        // Empty text selects nothing: no span, no listener call and no pop-up.
        if (end == 0) {
            return;
        }
        // A plain text is wrapped so it can carry the span, and the wrapper is then set back on
        // the view below.
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        selectionSpan = new BackgroundColorSpan(builder.selectedColor);
        spannable.setSpan(selectionSpan, 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (spannable != text) {
            // Needed only when a wrapper was made; a Spannable text already on the view shows the
            // new span at once.
            textView.setText(spannable, TextView.BufferType.SPANNABLE);
        }
        if (selectListener != null) {
            // Passes a plain String copy of the selected characters, without spans.
            selectListener.onTextSelected(spannable.subSequence(0, end).toString());
        }
        // The pop-up is skipped only when all three hold; with selectAll the middle test is always
        // true, so selectAll plus selectedAllNoPop alone decides it.
        if (!(builder.selectAll && end == text.length() && builder.selectedAllNoPop)) {
            handler.postDelayed(this::showPopup, builder.popDelay);
        }
    }

    private void showPopup() {
        // Checked again after the delay: if reset cleared the selection meanwhile, or no action
        // was added, nothing is shown.
        if (selectionSpan == null || builder.items.isEmpty()) {
            return;
        }
        LinearLayout column = new LinearLayout(textView.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < builder.items.size(); i++) {
            // Starts a new row every popSpanCount actions, so seven actions with the default 5
            // make rows of five and two; Math.max makes a count of 0 or less put one action on
            // each row.
            if (i % Math.max(1, builder.popSpanCount) == 0) {
                row = new LinearLayout(textView.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                // The background goes on each row, not on the column, so the arrow below sits
                // outside it.
                if (builder.popBgResId != 0) {
                    row.setBackgroundResource(builder.popBgResId);
                }
                column.addView(row);
            }
            Item item = builder.items.get(i);
            TextView action = new TextView(textView.getContext());
            action.setText(item.text);
            action.setTextColor(0xFFFFFFFF);
            // Scales 10 by the screen density to get pixels; the vertical padding is half of that.
            int padding = (int) (10 * textView.getResources().getDisplayMetrics().density);
            action.setPadding(padding, padding / 2, padding, padding / 2);
            // Pressing an action only runs its listener; neither the selection nor the pop-up is
            // cleared here.
            action.setOnClickListener(v -> item.listener.onClick());
            row.addView(action);
        }
        if (builder.popArrowResId != 0) {
            ImageView arrow = new ImageView(textView.getContext());
            arrow.setImageResource(builder.popArrowResId);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            // Added after all rows, so it sits beneath them, between the actions and the text.
            column.addView(arrow, params);
        }
        // A new window each time; the reset at the start of select dismisses the previous one.
        popupWindow = new PopupWindow(column, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        // Measured with no limits before showing, because its size is needed to place it.
        column.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] location = new int[2];
        textView.getLocationInWindow(location);
        // Centred over the view and ending at its top edge: a 300 px wide view at x 100 with a 200
        // px wide pop-up gives x 150, and an 80 px tall pop-up over a view at y 500 gets y 420.
        popupWindow.showAtLocation(textView, Gravity.NO_GRAVITY,
                location[0] + (textView.getWidth() - column.getMeasuredWidth()) / 2, location[1] - column.getMeasuredHeight());
    }

    /** The registered emoji tokens in the text become their pictures, the size of the text; other spans stay. */
    private void showEmoji() {
        // With no registered emoji or empty text the view keeps its text unchanged.
        if (EMOJI_MAP.isEmpty() || textView.getText().length() == 0) {
            return;
        }
        CharSequence text = textView.getText();
        Spannable spannable = text instanceof Spannable ? (Spannable) text : new SpannableString(text);
        // The text size in pixels, used as both the width and the height of each picture.
        int size = (int) textView.getTextSize();
        boolean found = false;
        for (Map.Entry<String, Bitmap> emoji : EMOJI_MAP.entrySet()) {
            // Each key is compiled as a regular expression on every call, so an invalid key throws
            // PatternSyntaxException here.
            Matcher matcher = Pattern.compile(emoji.getKey()).matcher(text);
            // Each match gets its own drawable, so a token repeated three times shows three
            // pictures.
            while (matcher.find()) {
                Drawable drawable = new BitmapDrawable(textView.getResources(), emoji.getValue());
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                found = true;
            }
        }
        // A Spannable text already on the view shows the new spans without being set again.
        if (found && spannable != text) {
            textView.setText(spannable, TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * One pop-up action: its label and what it runs.
     */
    private static class Item {
        final String text;
        final Builder.onSeparateItemClickListener listener;

        Item(String text, Builder.onSeparateItemClickListener listener) {
            this.text = text;
            this.listener = listener;
        }
    }

    public static class Builder {
        private final TextView textView;
        /**
         * Kept in addItem order, which is the order the actions appear in the pop-up: left to
         * right, then row by row.
         */
        private final List<Item> items = new ArrayList<>();
        private int cursorHandleColor;
        private float cursorHandleSizeInDp;
        private int selectedColor = 0x4D39A6FF;
        private boolean selectAll;
        private boolean scrollShow;
        private boolean selectedAllNoPop;
        private boolean magnifierShow;
        private int selectTextLength = 2;
        private int popDelay = 100;
        private int popSpanCount = 5;
        private int popBgResId;
        private int popArrowResId;

        /** An action of the pop-up. */
        public interface onSeparateItemClickListener {
            void onClick();
        }

        public Builder(TextView textView) {
            this.textView = textView;
        }

        public Builder setCursorHandleColor(int color) {
            this.cursorHandleColor = color;
            return this;
        }

        public Builder setCursorHandleSizeInDp(float size) {
            this.cursorHandleSizeInDp = size;
            return this;
        }

        public Builder setSelectedColor(int color) {
            this.selectedColor = color;
            return this;
        }

        public Builder setSelectAll(boolean selectAll) {
            this.selectAll = selectAll;
            return this;
        }

        public Builder setScrollShow(boolean scrollShow) {
            this.scrollShow = scrollShow;
            return this;
        }

        /** With everything selected, show no pop-up. */
        public Builder setSelectedAllNoPop(boolean selectedAllNoPop) {
            this.selectedAllNoPop = selectedAllNoPop;
            return this;
        }

        public Builder setMagnifierShow(boolean magnifierShow) {
            this.magnifierShow = magnifierShow;
            return this;
        }

        /** How many characters a long press selects when not all. */
        public Builder setSelectTextLength(int length) {
            this.selectTextLength = length;
            return this;
        }

        /** Milliseconds between the selection and its pop-up. */
        public Builder setPopDelay(int delay) {
            this.popDelay = delay;
            return this;
        }

        public Builder addItem(String text, onSeparateItemClickListener listener) {
            items.add(new Item(text, listener));
            return this;
        }

        /** Actions per row of the pop-up. */
        public Builder setPopSpanCount(int count) {
            this.popSpanCount = count;
            return this;
        }

        /** The pop-up's background drawable and its arrow (resource ids; 0: none). */
        public Builder setPopStyle(int bgResId, int arrowResId) {
            this.popBgResId = bgResId;
            this.popArrowResId = arrowResId;
            return this;
        }

        public SelectTextHelper build() {
            return new SelectTextHelper(this);
        }
    }
}
