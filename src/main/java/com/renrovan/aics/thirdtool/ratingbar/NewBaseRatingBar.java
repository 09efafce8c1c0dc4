/*
 * Builds a row of PartialView icons, each an empty drawable under a horizontally clipped copy of
 * the filled drawable. setNumStars, the two drawable setters and setStarPadding all rebuild the
 * row, the last three at the current count, and then refill it from the stored rating. A tap rates
 * with the icon's 1-based index, or clears to 0 when clearing is on and the tap matches the
 * current rating, then notifies with fromUser true and with halfPending set when half steps are on
 * and the rating is above 0. setRating stores and redraws without notifying, and
 * publicFillRatingBar only redraws and leaves the stored rating unchanged.
 */
package com.renrovan.aics.thirdtool.ratingbar;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of icons (stars, hearts, thumbs) to rate with. A tap on the n-th icon rates n; with half
 * steps on, the listener is told that the whole/half choice is still pending.
 */
public class NewBaseRatingBar extends LinearLayout {

    public interface OnRatingChangeListener {
        void onRatingChange(NewBaseRatingBar ratingBar, float rating, boolean fromUser, boolean halfPending);
    }

    /**
     * Entry i is the icon that rates i + 1; the list is emptied and refilled on every build.
     */
    private final List<PartialView> partialViews = new ArrayList<>();
    private Drawable emptyDrawable, filledDrawable;
    /**
     * Only sets the halfPending flag passed to the listener; taps still store whole numbers.
     */
    private boolean half;
    private boolean clearRatingEnabled = true;
    private int starPadding;
    private float rating;
    private OnRatingChangeListener listener;

    public NewBaseRatingBar(Context context) {
        this(context, null);
    }

    public NewBaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setEmptyDrawable(Drawable drawable) {
        emptyDrawable = drawable;
        // A rebuild is needed because each PartialView takes its drawables when it is created;
        // before setNumStars the count is 0, so nothing is built.
        build(partialViews.size());
    }

    public void setFilledDrawable(Drawable drawable) {
        filledDrawable = drawable;
        build(partialViews.size());
    }

    public void setHalf(boolean half) {
        this.half = half;
    }

    public void setStarPadding(int padding) {
        starPadding = padding;
        build(partialViews.size());
    }

    public void setClearRatingEnabled(boolean enabled) {
        clearRatingEnabled = enabled;
    }

    public void setNumStars(int numStars) {
        build(numStars);
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
        publicFillRatingBar(rating);
    }

    /** Draws the icons filled up to rating (a .5 fills half an icon). */
    public void publicFillRatingBar(float rating) {
        for (int i = 0; i < partialViews.size(); i++) {
            // Icon i gets rating − i clamped to 0..1, so rating 2.5 over five icons fills 1, 1,
            // 0.5, 0, 0.
            partialViews.get(i).fill(Math.max(0f, Math.min(1f, rating - i)));
        }
    }

    public List<PartialView> getPartialViews() {
        return partialViews;
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    private void build(int numStars) {
        removeAllViews();
        partialViews.clear();
        for (int i = 0; i < numStars; i++) {
            final int index = i;
            PartialView view = new PartialView(getContext());
            view.setPadding(starPadding, starPadding, starPadding, starPadding);
            // index + 1 makes the first icon rate 1.
            view.setOnClickListener(v -> onTap(index + 1));
            partialViews.add(view);
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // New views start unfilled, so they are filled from the stored rating.
        publicFillRatingBar(rating);
    }

    private void onTap(float newRating) {
        // This is an exact float comparison: tapping 3 twice clears to 0, but a rating of 2.5 from
        // setRating never matches a tap.
        if (clearRatingEnabled && newRating == rating) {
            newRating = 0;
        }
        rating = newRating;
        publicFillRatingBar(rating);
        if (listener != null) {
            // halfPending is false for a cleared rating of 0 even with half steps on.
            listener.onRatingChange(this, rating, true, half && rating > 0);
        }
    }

    /** One icon: the empty drawable under the filled one, which is clipped to the fill level. */
    public class PartialView extends FrameLayout {
        private final ImageView filled;

        PartialView(Context context) {
            super(context);
            ImageView empty = new ImageView(context);
            empty.setImageDrawable(emptyDrawable);
            // Both images are centred and stacked, and the filled one, added second, is drawn over
            // the empty one.
            addView(empty, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            filled = new ImageView(context);
            if (filledDrawable != null) {
                // Each icon gets its own mutated copy, so clip levels set on one icon do not
                // change the others. When no filled drawable is set, the filled image stays empty
                // and fill does nothing.
                filled.setImageDrawable(new ClipDrawable(filledDrawable.getConstantState().newDrawable().mutate(), Gravity.START, ClipDrawable.HORIZONTAL));
            }
            addView(filled, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }

        void fill(float part) {
            if (filled.getDrawable() != null) {
                // ClipDrawable levels run from 0 to 10000: a part of 0.5 gives 5000, which shows
                // the left half.
                filled.getDrawable().setLevel((int) (part * 10000));
            }
        }
    }
}
