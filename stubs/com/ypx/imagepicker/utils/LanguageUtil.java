// Stand-in for the ypx image picker's (com.ypx.imagepicker, not served) language helper, with the member the
// customer service's screens call, written from that call.
package com.ypx.imagepicker.utils;

import android.text.TextUtils;

import java.util.Locale;

public class LanguageUtil {

    /** The locale of a language tag such as "en", "zh-Hant" or "pt_BR"; the system's own for an empty one. */
    public static Locale switch2SystemLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return Locale.getDefault();
        }
        return Locale.forLanguageTag(language.replace('_', '-'));
    }
}
