/*
 * Shows HTML in a TextView: setHtml parses it in legacy mode with an optional ImageGetter for
 * inline images, strips trailing whitespace, and swaps every URLSpan for one that offers the tap
 * to the listener first. The replacement span passes the link's visible text and href, and falls
 * back to URLSpan's own click only when no listener is set or the listener returns false.
 * LinkMovementMethod is installed on each setHtml so the spans receive taps.
 */
package com.renrovan.aics.thirdtool.htmltextview;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/** A TextView showing HTML, with inline images through an ImageGetter and link taps handed to a listener first. */
public class HtmlTextView extends TextView {
    /**
     * Read when a link is tapped, not when setHtml runs, so a listener set after setHtml still
     * applies.
     */
    private OnClickATagListener onClickATagListener;

    /** Return true when the tap was handled; false lets the link open as usual. */
    public interface OnClickATagListener {
        boolean onClick(View widget, String spannedText, String href);
    }

    public HtmlTextView(Context context) {
        super(context);
    }

    public HtmlTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnClickATagListener(OnClickATagListener listener) {
        this.onClickATagListener = listener;
    }

    public void setHtml(String html) {
        setHtml(html, null);
    }

    public void setHtml(String html, Html.ImageGetter imageGetter) {
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, imageGetter, null));
        // Parsed paragraphs end in newlines; removing trailing whitespace one character at a time
        // drops the blank space below the last line.
        while (text.length() > 0 && Character.isWhitespace(text.charAt(text.length() - 1))) {
            text.delete(text.length() - 1, text.length());
        }
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            // Captured before the span is replaced: the link's visible text, which the listener
            // receives along with the href.
            String spannedText = text.subSequence(start, end).toString();
            // Removing the old span first leaves each link range with a single clickable span,
            // re-attached with the same start, end and flags.
            text.removeSpan(span);
            text.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void onClick(View widget) {
                    if (onClickATagListener == null || !onClickATagListener.onClick(widget, spannedText, getURL())) {
                        super.onClick(widget);
                    }
                }
            }, start, end, flags);
        }
        // Without a movement method a TextView passes no taps to its ClickableSpans.
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(text, BufferType.SPANNABLE);
    }
}
