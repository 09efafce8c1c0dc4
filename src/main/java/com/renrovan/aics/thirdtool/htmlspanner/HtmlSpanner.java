package com.renrovan.aics.thirdtool.htmlspanner;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Turns an HTML page into styled text: the document's head (title, style sheets) is not shown, links become
 * URLSpans, and the blank lines the last paragraph leaves are trimmed.
 */
public class HtmlSpanner {

    public Spanned fromHtml(String html) {
        // Null gives empty text. Head, style and script blocks are dropped with their contents.
        // (?is) matches case-insensitively and lets "." cross line breaks.
        String body = html == null ? "" : html.replaceAll("(?is)<head[^>]*>.*?</head>", "")
                .replaceAll("(?is)<style[^>]*>.*?</style>", "")
                .replaceAll("(?is)<script[^>]*>.*?</script>", "");
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT));
        int end = text.length();
        // Drops trailing whitespace, such as the "\n\n" the final paragraph leaves.
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        text.delete(end, text.length());
        return text;
    }
}
