/*
 * Shows a picture that the user moves under a fixed clip window. setImageSrc decodes the bitmap
 * and fitToWindow centres it; onSizeChanged repeats the fit once the view has a size. Touch input
 * and keepWindowCovered both change the one shared matrix that the ImageView draws with,
 * dispatchDraw paints the mask over the child, and clip maps the window back through the inverse
 * of that matrix.
 */
package com.renrovan.sdk.fileserver.profile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.caldaza.R;
import com.renrovan.sdk.debug.Debug;

import java.io.InputStream;

/**
 * Crop view of ClipImageActivity: the picture under a dimmed mask with a square (clipType
 * rectangle) or round (clipType circle) window, mHorizontalPadding from each side. One finger
 * pans, two fingers zoom; the picture always covers the window. clip() returns the part of the
 * picture inside the window. Its attributes are read through the R that aapt writes: the numbers of
 * the hand-written com.renrovan.sdk.android.R attrs can't be given to them by Debian's aapt.
 */
public class ClipViewLayout extends FrameLayout {
    private static final String TAG = "TGS...ClipViewLayout";
    private static final int CLIP_CIRCLE = 1;
    private static final int MAX_DECODE_SIZE = 2048;

    private final ImageView imageView;
    private final Matrix matrix = new Matrix();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int clipType;
    private final float horizontalPadding;
    private Bitmap bitmap;
    /**
     * These hold the previous event's pointer centroid, finger distance and pointer count, so each
     * MOVE applies only the change since the last event.
     */
    private float lastX, lastY, lastSpan;
    private int lastPointers;

    public ClipViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Album_ClipViewLayout);
        float dp = getResources().getDisplayMetrics().density;
        float borderWidth = a.getDimension(R.styleable.Album_ClipViewLayout_clipBorderWidth, 1 * dp);
        // Without the attributes the window is round, with a 1dp border and 30dp of side padding.
        clipType = a.getInt(R.styleable.Album_ClipViewLayout_clipType, CLIP_CIRCLE);
        horizontalPadding = a.getDimension(R.styleable.Album_ClipViewLayout_mHorizontalPadding, 30 * dp);
        a.recycle();

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        maskPaint.setColor(0xAA000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        setWillNotDraw(false);
    }

    /** Loads the picture at the uri and fits it to cover the clip window. */
    public void setImageSrc(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first decode reads only the picture's size. The stream cannot be rewound, so a
            // second stream is opened to read the pixels.
            options.inJustDecodeBounds = true;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            // Doubles the sample size until the longer side fits MAX_DECODE_SIZE. For a 5000x3000
            // picture, 5000 and then 2500 are too large, so the sample size ends at 4 and the
            // decode is about 1250x750.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            Debug.E(TAG, "setImageSrc " + uri, e);
            // Any failure leaves no picture. onTouchEvent then ignores input and clip returns
            // null.
            bitmap = null;
        }
        imageView.setImageBitmap(bitmap);
        // Before layout the width is 0 and fitToWindow does nothing; onSizeChanged fits the
        // picture later.
        fitToWindow();
    }

    private RectF clipRect() {
        // The window is a square centred vertically. With width 1080, padding 90 and height 1920,
        // the side is 900 and top is 510.
        float side = getWidth() - 2 * horizontalPadding;
        float top = (getHeight() - side) / 2;
        return new RectF(horizontalPadding, top, horizontalPadding + side, top + side);
    }

    private void fitToWindow() {
        if (bitmap == null || getWidth() == 0) {
            return;
        }
        RectF clip = clipRect();
        // The larger ratio makes both sides cover the window. A 1000x500 picture in a 900 window
        // takes scale max(0.9, 1.8) = 1.8, becoming 1800x900 centred on the window.
        float scale = Math.max(clip.width() / bitmap.getWidth(), clip.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(clip.centerX() - bitmap.getWidth() * scale / 2,
                clip.centerY() - bitmap.getHeight() * scale / 2);
        imageView.setImageMatrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        int pointers = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < pointers; i++) {
            x += event.getX(i) / pointers;
            y += event.getY(i) / pointers;
        }
        // The centroid averages all pointers, but the span uses only the first two.
        float span = pointers > 1 ? (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0;
        // DOWN and POINTER_DOWN events, or a change in finger count, only set a new baseline, so
        // the picture does not jump when a finger is added or lifted.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && pointers == lastPointers) {
            matrix.postTranslate(x - lastX, y - lastY);
            if (pointers > 1 && lastSpan > 0) {
                matrix.postScale(span / lastSpan, span / lastSpan, x, y);
            }
            keepWindowCovered();
            imageView.setImageMatrix(matrix);
        }
        lastX = x;
        lastY = y;
        lastSpan = span;
        // The value -1 never matches a real count, so the first MOVE after a finger lifts only
        // resets the baseline.
        lastPointers = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? -1 : pointers;
        return true;
    }

    /** Scales up and moves the picture back so that no part of the clip window is left empty. */
    private void keepWindowCovered() {
        RectF clip = clipRect();
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        float scale = Math.max(clip.width() / image.width(), clip.height() / image.height());
        // A scale above 1 means the picture is smaller than the window on some axis. It is
        // enlarged about the window centre and its bounds are mapped again before the shift.
        if (scale > 1) {
            matrix.postScale(scale, scale, clip.centerX(), clip.centerY());
            image.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            matrix.mapRect(image);
        }
        // Each axis moves the picture edge that lies inside the window back onto the window edge.
        // Because the picture now covers the window, at most one edge per axis can be inside.
        float dx = image.left > clip.left ? clip.left - image.left : (image.right < clip.right ? clip.right - image.right : 0);
        float dy = image.top > clip.top ? clip.top - image.top : (image.bottom < clip.bottom ? clip.bottom - image.bottom : 0);
        matrix.postTranslate(dx, dy);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        RectF clip = clipRect();
        Path mask = new Path();
        // With EVEN_ODD filling, the window shape inside the full rectangle becomes a hole, so
        // only the area outside the window is dimmed.
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (clipType == CLIP_CIRCLE) {
            mask.addCircle(clip.centerX(), clip.centerY(), clip.width() / 2, Path.Direction.CW);
            canvas.drawPath(mask, maskPaint);
            canvas.drawCircle(clip.centerX(), clip.centerY(), clip.width() / 2, borderPaint);
        } else {
            mask.addRect(clip, Path.Direction.CW);
            canvas.drawPath(mask, maskPaint);
            canvas.drawRect(clip, borderPaint);
        }
    }

    /** The part of the picture inside the clip window, at the picture's own resolution. */
    public Bitmap clip() {
        if (bitmap == null || getWidth() == 0) {
            return null;
        }
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        RectF source = clipRect();
        // The inverse matrix maps the window from view coordinates to bitmap pixels, so the crop
        // keeps the decoded picture's resolution.
        inverse.mapRect(source);
        int left = Math.max(0, Math.round(source.left));
        int top = Math.max(0, Math.round(source.top));
        // The crop is clamped to the bitmap's edges after rounding. At scale 1.8, a 900 window
        // covers 500 source pixels.
        int width = Math.min(bitmap.getWidth() - left, Math.round(source.width()));
        int height = Math.min(bitmap.getHeight() - top, Math.round(source.height()));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }
}
