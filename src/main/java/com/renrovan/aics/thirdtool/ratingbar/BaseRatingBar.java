/*
 * Shows five star ImageViews in a row, and a tap on a star rates with its 1-based position. Both
 * taps and setRating go through changeRating, which clamps the value between minimumStars and 5,
 * redraws, and tells the listener, with fromUser showing which path the value came from.
 * setMinimumStars raises a lower current rating up to the new minimum.
 */
package com.renrovan.aics.thirdtool.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renrovan.aics.utils.ResourceUtil;
import com.renrovan.aics.utils.Utils;

/** A row of five stars; a tap on a star rates up to it, never below the minimum. */
public class BaseRatingBar extends LinearLayout {
    private static final int NUM_STARS = 5;
    private float rating;
    private float minimumStars;
    private OnRatingChangeListener listener;

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    public BaseRatingBar(Context context) {
        this(context, null);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Each star is 36 dp square with an 8 dp end margin.
        int size = Utils.dp2px(36f);
        for (int i = 0; i < NUM_STARS; i++) {
            ImageView star = new ImageView(context);
            LayoutParams params = new LayoutParams(size, size);
            params.setMarginEnd(Utils.dp2px(8f));
            // The content description gives accessibility services the star's number, 1 to 5.
            star.setContentDescription(String.valueOf(i + 1));
            final int stars = i + 1;
            star.setOnClickListener(v -> changeRating(stars, true));
            addView(star, params);
        }
        // The first draw runs with rating 0, so every star starts empty.
        fill();
    }

    public void setRating(float rating) {
        changeRating(rating, false);
    }

    public float getRating() {
        return rating;
    }

    public void setMinimumStars(float minimumStars) {
        this.minimumStars = minimumStars;
        if (rating < minimumStars) {
            // The minimum only ever raises the rating: a rating already above it stays, and
            // lowering the minimum changes nothing.
            changeRating(minimumStars, false);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    private void changeRating(float value, boolean fromUser) {
        // With minimum 2, a value of 1 becomes 2 and a value of 7 becomes 5; Math.max is applied
        // last, so a minimum above 5 wins over the cap.
        rating = Math.max(minimumStars, Math.min(NUM_STARS, value));
        fill();
        if (listener != null) {
            listener.onRatingChange(this, rating, fromUser);
        }
    }

    private void fill() {
        // Star i is filled when i < rating, so a fractional rating rounds up: 2.5 fills stars 0, 1
        // and 2.
        for (int i = 0; i < getChildCount(); i++) {
            ((ImageView) getChildAt(i)).setImageDrawable(ResourceUtil.getDrawable(getContext(),
                    i < rating ? "tgs_aics_rating_star_filled" : "tgs_aics_rating_star_empty"));
        }
    }
}
