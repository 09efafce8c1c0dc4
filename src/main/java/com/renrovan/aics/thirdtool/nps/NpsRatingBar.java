package com.renrovan.aics.thirdtool.nps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** A 0-10 score slider (net promoter score) whose label follows the thumb. */
public class NpsRatingBar extends SeekBar {

    /** The score while it is dragged. */
    public interface OnNpsChangeListener {
        void onProgressChanged(SeekBar seekBar, int progress);
    }

    public NpsRatingBar(Context context) {
        this(context, null);
    }

    public NpsRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The SeekBar minimum is 0, so there are 11 scores, 0-10.
        setMax(10);
    }

    /**
     * Replaces any earlier listener. It reports programmatic changes as well as drags, because
     * fromUser is ignored. Touch start and stop are ignored.
     */
    public void setOnSeekBarChangeListener(OnNpsChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(seekBar, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /** Where a label of the bar's width centred on the thumb at this score starts, as an offset from the bar's left. */
    public float getTextX(int progress) {
        // Example: width 400 and padding 20 each side give a track of 360. Score 5 gives 20 + 180
        // - 200 = 0; score 10 gives 180.
        int track = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + track * (float) progress / getMax() - getWidth() / 2f;
    }
}
