// Stand-in for the ypx image picker's (com.ypx.imagepicker, not served) zoomable picture view, with the members the
// customer service calls, written from those calls.
package com.ypx.imagepicker.widget.cropimage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture fitted to the view that, once enabled, zooms with two fingers (up to the max scale) and pans while
 * zoomed; with bounce, a picture pinched smaller than fitted springs back when the fingers lift.
 */
public class CropImageView extends ImageView {
    private final Matrix zoom = new Matrix();
    private float scale = 1f;
    private float maxScale = 4f;
    private boolean enabled;
    private boolean bounceEnable;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector panDetector;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float target = Math.max(bounceEnable ? 0.5f : 1f, Math.min(maxScale, scale * detector.getScaleFactor()));
                zoom.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
                scale = target;
                applyMatrix();
                return true;
            }
        });
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scale > 1f) {
                    zoom.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    public void setBounceEnable(boolean bounceEnable) {
        this.bounceEnable = bounceEnable;
    }

    public void enable() {
        enabled = true;
    }

    /** The crop frame's lines: a preview shows no crop frame, so there is nothing to draw either way. */
    public void setShowImageRectLine(boolean show) {
    }

    /** The crop frame's touch grid: a preview shows no crop frame, so there is nothing to draw either way. */
    public void setCanShowTouchLine(boolean show) {
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        zoom.reset();
        scale = 1f;
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        panDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_UP && scale < 1f) {
            zoom.reset();
            scale = 1f;
            applyMatrix();
        }
        return true;
    }

    /** Fits the picture in the view, centred, then applies the zoom and pan. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        float fit = Math.min(getWidth() / (float) drawable.getIntrinsicWidth(), getHeight() / (float) drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(fit, fit);
        matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * fit) / 2f, (getHeight() - drawable.getIntrinsicHeight() * fit) / 2f);
        matrix.postConcat(zoom);
        setImageMatrix(matrix);
    }
}
