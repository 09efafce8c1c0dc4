/*
 * Thin static wrappers over Context lookups; drawable uses Context.getDrawable, which needs API
 * level 21 or later.
 */
package com.caldaza.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** Resource lookup. */
public class Res {
    public static String string(Context context, int id) {
        return context.getString(id);
    }

    public static Drawable drawable(Context context, int id) {
        return context.getDrawable(id);
    }
}
