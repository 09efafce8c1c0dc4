package com.renrovan.aics.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resources looked up by name in the app's own package, so the part needs no generated R class.
 */
public class ResourceUtil {

    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Context context, String name) {
        return getResourceId(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getResourceId(context, name, "id");
    }

    public static int getStyle(Context context, String name) {
        return getResourceId(context, name, "style");
    }

    /** The colour's resource id, to be passed to getColor(int). */
    public static int getColor(Context context, String name) {
        return getResourceId(context, name, "color");
    }

    public static String getString(Context context, String name) {
        return context.getString(getResourceId(context, name, "string"));
    }

    public static String getString(Context context, String name, Object... formatArgs) {
        return context.getString(getResourceId(context, name, "string"), formatArgs);
    }

    public static Drawable getMipmap(Context context, String name) {
        return context.getDrawable(getResourceId(context, name, "mipmap"));
    }

    public static Drawable getDrawable(Context context, String name) {
        return context.getDrawable(getResourceId(context, name, "drawable"));
    }
}
