/*
 * A WebView that forwards scroll and size changes to one OnPropertyChangedListener, each after the
 * WebView's own handling. It also makes computeVerticalScrollRange public so callers can read the
 * content's scrollable height.
 */
package com.caldaza.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The tab pages' WebView: tells one listener when it scrolls or changes size, and tells its content's height. */
public class CaldaZaWebView extends WebView {
    private OnPropertyChangedListener listener;

    public interface OnPropertyChangedListener {
        void onScroll(int l, int t, int oldl, int oldt);

        void onSizeChanged(int w, int h, int ow, int oh);
    }

    public CaldaZaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A later call replaces the listener, and null stops the callbacks.
     */
    public void setOnScrollChangedListener(OnPropertyChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) listener.onScroll(l, t, oldl, oldt);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        if (listener != null) listener.onSizeChanged(w, h, ow, oh);
    }

    @Override
    public int computeVerticalScrollRange() {
        // Widened from protected to public without changing the result, which is the height of the
        // scrollable content in pixels.
        return super.computeVerticalScrollRange();
    }
}
