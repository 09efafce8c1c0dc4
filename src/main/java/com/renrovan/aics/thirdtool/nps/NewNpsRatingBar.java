/*
 * Builds a row of equal-width TextView cells, one per score from 0 to max, each labelled from
 * scoreList when the list has an entry at that index and with the number otherwise. setMax and
 * setScoreList each rebuild every cell. A tap stores the cell's index as progress, repaints and
 * then notifies the listener, while setProgress only repaints. paint marks as selected only the
 * cell whose index equals progress, so -1 or a value above max highlights none.
 */
package com.renrovan.aics.thirdtool.nps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * An NPS scale: one cell per score, from 0 to max; tapping a cell selects it. Progress -1 means
 * nothing is selected.
 */
public class NewNpsRatingBar extends LinearLayout {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(NewNpsRatingBar ratingBar, int progress);
    }

    private List<String> scoreList = new ArrayList<>();
    /**
     * At -1, build makes no cells at all until setMax is called, because its loop runs from 0 to
     * max.
     */
    private int max = -1;
    private int progress = -1;
    private OnSeekBarChangeListener listener;

    public NewNpsRatingBar(Context context) {
        this(context, null);
    }

    public NewNpsRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setScoreList(List<String> scoreList) {
        this.scoreList = scoreList;
        build();
    }

    public void setMax(int max) {
        this.max = max;
        build();
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        paint();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private void build() {
        removeAllViews();
        // The bound is inclusive, so max 10 gives 11 cells scored 0 to 10.
        for (int i = 0; i <= max; i++) {
            final int index = i;
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            // With a shorter list, e.g. 3 labels and max 10, cells 0–2 show the labels and cells
            // 3–10 show their numbers.
            cell.setText(i < scoreList.size() ? scoreList.get(i) : String.valueOf(i));
            // These paddings are raw pixels, not dp.
            cell.setPadding(0, 12, 0, 12);
            cell.setOnClickListener(v -> {
                // index is a final copy made for each pass of the loop, so each cell's lambda
                // keeps its own score.
                progress = index;
                paint();
                if (listener != null) {
                    listener.onProgressChanged(this, progress);
                }
            });
            addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Repaints so that a progress set before the rebuild shows on the new cells.
        paint();
    }

    private void paint() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView cell = (TextView) getChildAt(i);
            // A new drawable is made for each cell on every paint, so no two cells share a
            // background object.
            GradientDrawable background = new GradientDrawable();
            background.setColor(i == progress ? 0xFF317DFC : 0xFFE6ECF2);
            cell.setBackground(background);
            cell.setTextColor(i == progress ? Color.WHITE : 0xFF505C66);
        }
    }
}
